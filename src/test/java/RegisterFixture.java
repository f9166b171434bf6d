import java.awt.Frame;
import java.io.File;

import org.junit.After;
import org.junit.Before;

/**
 * The program opened on a copy of the sample data, with the Checking register open.
 */
public abstract class RegisterFixture {
  File dir;
  PLCash p;
  Account a;

  @Before
  public void open() throws Exception {
    dir = TestSupport.copyData();
    p = TestSupport.open(dir);
    a = TestSupport.register(p, "Checking");
  }

  @After
  public void close() {
    for (Frame f : Frame.getFrames()) {
      f.dispose();
    }
  }
}
