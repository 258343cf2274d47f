/*
 * Two nested callback interfaces; EnjoyPayImp reports purchase success through inter.paySuccess.
 */
package com.zalvidex.momo.pay;

public interface PayCallBack {
    public interface out {
         void paySuccess();

    }
    public interface inter {
        void paySuccess();
        void cancel();
    }
}
