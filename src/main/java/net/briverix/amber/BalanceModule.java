/*
 * Balance feature facade backed by native code. observerBalance, observerTransaction and
 * observerBankCard return handle objects, and the balance and bank card handles take an observer
 * through start. getBalance and hasPassword return values directly, and fetchBalanceData returns
 * nothing. The nested CppProxy forwards every call with its stored native handle.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BalanceModule {
    public abstract BalanceVmHandle observerBalance();

    /**
     * The TransactionDetailType argument reaches native code unchanged; nothing on the Java side
     * checks it.
     */
    public abstract TransactionVmHandle observerTransaction(TransactionDetailType type);

    public abstract BankCardVmHandle observerBankCard();

    public abstract float getBalance();

    public abstract boolean hasPassword();

    public abstract void fetchBalanceData();

    /**
     * Holds the native handle; the constructor refuses a zero handle, so the proxy never forwards
     * a zero reference.
     */
    private static final class CppProxy extends BalanceModule {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet returns the previous flag, so only the first destroy call, explicit or from
         * finalize, releases the native object.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public BalanceVmHandle observerBalance()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_observerBalance(this.nativeRef);
        }
        private native BalanceVmHandle native_observerBalance(long _nativeRef);

        @Override
        public TransactionVmHandle observerTransaction(TransactionDetailType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_observerTransaction(this.nativeRef, type);
        }
        private native TransactionVmHandle native_observerTransaction(long _nativeRef, TransactionDetailType type);

        @Override
        public BankCardVmHandle observerBankCard()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_observerBankCard(this.nativeRef);
        }
        private native BankCardVmHandle native_observerBankCard(long _nativeRef);

        /**
         * Returns the float straight from native code on each call, with nothing cached here; the
         * assertion is evaluated only when assertions are enabled.
         */
        @Override
        public float getBalance()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBalance(this.nativeRef);
        }
        private native float native_getBalance(long _nativeRef);

        @Override
        public boolean hasPassword()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasPassword(this.nativeRef);
        }
        private native boolean native_hasPassword(long _nativeRef);

        @Override
        public void fetchBalanceData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_fetchBalanceData(this.nativeRef);
        }
        private native void native_fetchBalanceData(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
