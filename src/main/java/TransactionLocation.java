/**
 * A transaction and the account that holds it, as found by CommonCode.locateTransaction.
 */
public final class TransactionLocation {
  Account a;
  Transaction t;

  TransactionLocation(Account a, Transaction t) {
    this.a = a;
    this.t = t;
  }
}
