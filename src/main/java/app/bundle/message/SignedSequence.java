/*
 * Immutable pair of a value and a direction, used as a map key, with equality and hash over both
 * fields.
 */
package app.bundle.message;

public final class SignedSequence {

  public static SignedSequence withChanges(
      SignedSequence signedSequence, int value, boolean descending, int mask, Object marker) {
    // Bit 1 of mask keeps the old value and bit 2 keeps the old direction. Example: mask 1
    // with descending true keeps the value and sets descending.
    int newValue = (mask & 1) != 0 ? signedSequence.value : value;
    boolean newDescending = (mask & 2) != 0 ? signedSequence.descending : descending;
    return new SignedSequence(newValue, newDescending);
  }

  public final int value;

  public final boolean descending;

  public SignedSequence(int value, boolean descending) {
    super();
    this.value = value;
    this.descending = descending;
  }

  @Override
  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof SignedSequence) {
        SignedSequence signedSequence = (SignedSequence) obj;
        // Both the value and the direction must match, so 5=> and <=5 are different keys.
        if (this.value != signedSequence.value || this.descending != signedSequence.descending) {
          return false;
        }
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Example: 5 descending hashes to 5*31+1 = 156, and 5 ascending hashes to 155.
    return this.value * 31 + (this.descending ? 1 : 0);
  }

  @Override
  public String toString() {
    // A descending value prints after "<=", an ascending one before "=>", so (5,true) shows <=5
    // and (5,false) shows 5=>.
    return this.descending ? "<=" + this.value : this.value + "=>";
  }
}
