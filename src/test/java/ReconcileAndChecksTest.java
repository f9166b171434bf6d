/*
 * Covers reconciling the Checking register and printing its pending checks. The reconcile form
 * opens from the register in a new tab. Ticking rows in its table updates a running difference
 * against the typed statement balance, and finish marks the ticked transactions cleared, closes
 * the tab and saves. The check tests render each Printable page into a letter-size image, count
 * dark pixels to tell the pages apart, and then number the printed checks.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.junit.Test;

public class ReconcileAndChecksTest extends RegisterFixture {

  //the Reconcile popup item's form, in its tab
  private ReconcileForm reconcile() {
    a.getAccountDisplay().reconcile();
    // The form opens as the selected tab, titled after the account.
    assertEquals("Reconcile Checking", p.displayHandler.getTitleAt(p.displayHandler.getSelectedIndex()));
    return (ReconcileForm) p.displayHandler.getSelectedComponent();
  }

  @Test
  public void finishClearsTheMarkedTransactions() {
    ReconcileForm r = reconcile();
    // cleared: 500 - 120.45; marked: the transfer (-200) and the salary (+1500)
    r.statementField.setText("1679.55");
    r.model.setValueAt(Boolean.TRUE, 0, 0);
    assertTrue(r.balanceLabel.getText().endsWith("Difference: 1,500.00"));
    r.model.setValueAt(Boolean.TRUE, 2, 0);
    assertTrue(r.balanceLabel.getText().endsWith("Difference: 0.00"));
    // Finish clears table rows 0 and 2, which are transactions 2 and 4, leaves unticked
    // transaction 3 alone, and removes the tab.
    r.finish();
    assertEquals(1, p.displayHandler.getTabCount());
    assertTrue(a.getTransaction(2).db_Cleared);
    assertTrue(a.getTransaction(4).db_Cleared);
    assertFalse(a.getTransaction(3).db_Cleared);
    assertEquals("R", a.getAccountDisplay().formatDisplayRow(new javax.swing.JLabel(), 8, 8));
    Account reread = new AccountHandler(dir.getPath()).getAccountByFileName("checking.txt");
    assertTrue(reread.getTransaction(4).db_Cleared);
    assertFalse(reread.getTransaction(5).db_Cleared);
  }

  @Test
  public void cancelAndANonNumberChangeNothing() throws Exception {
    ReconcileForm r = reconcile();
    r.model.setValueAt(Boolean.TRUE, 0, 0);
    r.statementField.setText("abc");
    // The answer thread dismisses the error dialog, and joining it waits until the message was
    // shown.
    Thread t = TestSupport.answer(JOptionPane.OK_OPTION);
    r.finish();
    t.join(5000);
    assertEquals("The statement balance is not a number.", TestSupport.lastMessage());
    assertEquals(2, p.displayHandler.getTabCount());
    // Cancel closes the tab without clearing anything.
    TestSupport.button("Cancel").doClick();
    assertEquals(1, p.displayHandler.getTabCount());
    assertFalse(a.getTransaction(2).db_Cleared);
  }

  private BufferedImage page(Printable printable, int index, int expected) throws Exception {
    BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 612, 792);
    // Each page index is printed onto a fresh white page, and the return code tells whether that
    // page exists.
    assertEquals(expected, printable.print(g, new PageFormat(), index));
    return image;
  }

  private int darkPixels(BufferedImage image) {
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        // The low byte of a TYPE_INT_RGB pixel is its blue channel; under 128 counts as dark ink
        // on the white page.
        n += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
      }
    }
    return n;
  }

  @Test
  public void pendingChecksPrintOneToAPage() throws Exception {
    // A Number of "Print" marks a check to print. Transaction 5 already has it, so two are
    // pending.
    a.getTransaction(2).db_Number = "Print";
    Vector checks = PLCash.pendingChecks(a);
    assertEquals(2, checks.size());
    Printable pages = new PLCash.CheckPages(checks);
    BufferedImage first = page(pages, 0, Printable.PAGE_EXISTS);
    BufferedImage second = page(pages, 1, Printable.PAGE_EXISTS);
    page(pages, 2, Printable.NO_SUCH_PAGE);
    // Each page holds one check: pages 0 and 1 carry ink and differ, and page 2 does not exist.
    assertTrue(darkPixels(first) > 500);
    assertNotEquals(darkPixels(first), darkPixels(second));
  }

  @Test
  public void printedChecksAreNumberedAfterTheHighest() {
    a.getTransaction(2).db_Number = "Print";
    // The checks get the numbers after the highest existing one, here 104 and 105, and the account
    // is saved.
    PLCash.numberChecks(a, PLCash.pendingChecks(a));
    assertEquals("104", a.getTransaction(2).db_Number);
    assertEquals("105", a.getTransaction(5).db_Number);
    assertEquals("105", new AccountHandler(dir.getPath()).getAccountByFileName("checking.txt").getTransaction(5).db_Number);
    TestSupport.answer(JOptionPane.OK_OPTION);
    // Both checks are now numbered and none are pending, so printChecks only reports that.
    p.printChecks(a);
    assertEquals("There are no pending checks in Checking.", TestSupport.lastMessage());
  }
}
