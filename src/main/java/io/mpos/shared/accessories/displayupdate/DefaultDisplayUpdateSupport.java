/*
 * Pairs an accessory with a transaction for display-update handling. equals and hashCode cover
 * both references and treat null as a value. The constructor sets only the accessory.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.transactions.Transaction;

public class DefaultDisplayUpdateSupport implements DisplayUpdateSupport {

    Accessory mAccessory;

    /**
     * Package-private and never assigned in this class, so it stays null until code in the same
     * package sets it.
     */
    Transaction mTransaction;

    public DefaultDisplayUpdateSupport(final Accessory accessory) {
        mAccessory = accessory;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The instanceof test lets a subclass instance equal a base instance that holds the same
        // accessory and transaction.
        if (!(o instanceof DefaultDisplayUpdateSupport)) return false;

        final DefaultDisplayUpdateSupport that = (DefaultDisplayUpdateSupport) o;

        if (mAccessory != null ? !mAccessory.equals(that.mAccessory) : that.mAccessory != null)
            return false;
        return !(mTransaction != null ? !mTransaction.equals(that.mTransaction) : that.mTransaction != null);

    }

    @Override
    public Accessory getAccessory() {
        return mAccessory;
    }

    @Override
    public Transaction getTransaction() {
        return mTransaction;
    }

    @Override
    public int hashCode() {
        // The accessory and transaction hashes are combined with the 31 multiplier, and null
        // counts as 0. This matches the two fields compared in equals.
        int result = mAccessory != null ? mAccessory.hashCode() : 0;
        result = 31 * result + (mTransaction != null ? mTransaction.hashCode() : 0);
        return result;
    }
}
