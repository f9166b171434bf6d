/*
 * Checks Account and AccountHandler against a fresh copy of the sample data, made before each
 * test. It covers the balances and running columns computed on load, the blank transaction
 * returned for indexes outside the list, deletion with its confirmation and the rewrite of the
 * account file, and how CommonCode.locateTransaction pairs the two sides of a transfer. Dialog
 * answers are queued through TestSupport before the call that would show the dialog.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

public class AccountTest {
  File dir;
  AccountHandler handler;

  @Before
  public void load() throws Exception {
    // A new copy for each test keeps deletions and saves to disk from reaching the next test's
    // data.
    dir = TestSupport.copyData();
    handler = new AccountHandler(dir.getPath());
  }

  @Test
  public void balancesAfterLoading() {
    Account checking = handler.getAccountByFileName("checking.txt");
    assertEquals(-150.75, checking.db_Balance, 1e-9);
    // Each transaction stores its own running balance, and its display date is the stored date
    // reformatted as month/day/year.
    assertEquals(-105.75, checking.getTransaction(5).balance, 1e-9);
    assertEquals("11/20/2026", checking.getTransaction(5).displayDate);
    Account brokerage = handler.getAccountByFileName("brokerage.txt");
    // ACME 8.25 shares at the latest price 60, Globex 25.5 at 20
    assertEquals(1005, brokerage.db_Balance, 1e-9);
    assertEquals(33.75, brokerage.db_ShareBalance, 1e-9);
    assertEquals(6, brokerage.getTransaction(2).shareBalance, 1e-9);
    assertEquals(4, handler.getAccountFileNames().length);
    // Checking is second among the four account files, so its index is 1.
    assertEquals(1, handler.indexForAccount(checking));
  }

  @Test
  public void blankTransactionForTheEmptyRowAndNoSelection() {
    Account savings = handler.getAccountByFileName("savings.txt");
    // Index size() is the empty row below the last transaction and -1 means no selection; both
    // give a blank transaction rather than an exception.
    assertEquals("", savings.getTransaction(savings.size()).db_Payee);
    assertEquals("", savings.getTransaction(-1).displayDate);
  }

  @Test
  public void deleteAsksThenRecomputesAndSaves() throws Exception {
    Account checking = handler.getAccountByFileName("checking.txt");
    TestSupport.answer(JOptionPane.NO_OPTION);
    // Answering No leaves all seven transactions in place and returns false.
    assertFalse(checking.deleteTransactions(new Integer[] {5}, true));
    assertEquals(7, checking.size());

    TestSupport.answer(JOptionPane.YES_OPTION);
    // Removing transactions 3 and 5 puts their 85.30 and 1700 back: -150.75 + 1785.30 = 1634.55.
    // The old index 6 moves down to 4.
    assertTrue(checking.deleteTransactions(new Integer[] {3, 5}, true));
    assertEquals("Delete 2 transaction(s)?", TestSupport.lastMessage());
    assertEquals(5, checking.size());
    assertEquals("Phone Company", checking.getTransaction(4).db_Payee);
    assertEquals(1634.55, checking.db_Balance, 1e-9);
    // An empty index array with no prompt deletes nothing and returns false.
    assertFalse(checking.deleteTransactions(new Integer[0], false));

    // A second handler rereads the folder, which shows the deletion was written to checking.txt.
    Account reread = new AccountHandler(dir.getPath()).getAccountByFileName("checking.txt");
    assertEquals(5, reread.size());
    assertEquals(1634.55, reread.db_Balance, 1e-9);
  }

  @Test
  public void locateTransferFindsTheOtherSide() {
    Account checking = handler.getAccountByFileName("checking.txt");
    Account savings = handler.getAccountByFileName("savings.txt");
    // Transaction 2 is a transfer to Savings, and its match there is at index 1. Looking from that
    // side leads back to Checking.
    TransactionLocation tl = CommonCode.locateTransaction(handler.dataMap, checking, checking.getTransaction(2), 0);
    assertSame(savings, tl.a);
    assertEquals(1, savings.indexOf(tl.t));
    assertSame(checking, CommonCode.locateTransaction(handler.dataMap, savings, tl.t, 0).a);
  }

  @Test
  public void locateTransferNotFound() {
    Account checking = handler.getAccountByFileName("checking.txt");
    // not a transfer
    assertNull(CommonCode.locateTransaction(handler.dataMap, checking, checking.getTransaction(3), 0));
    // names no account
    Transaction t = checking.getTransaction(2);
    t.db_Category = "[Nowhere]";
    assertNull(CommonCode.locateTransaction(handler.dataMap, checking, t, 0));
    // another amount
    t.db_Category = "[Savings]";
    t.db_Amount = -201;
    assertNull(CommonCode.locateTransaction(handler.dataMap, checking, t, 0));
  }
}
