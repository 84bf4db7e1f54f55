/*
 * Builder-driven Alipay payment. build() creates the AliPay and starts pay() at once, so every
 * setter must be called before build. pay reads the Builder's fields on a new thread and posts the
 * three result fields back through the activity.
 */
package com.velrorio.camera.loginAndVip.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Runs Alipay's PayTask.payV2 off the UI thread and reports the answer on the UI thread.
 */
public class AliPay {
    /**
     * Holds the Builder itself, so fields are read from it rather than copied.
     */
    private final Builder builder;

    private AliPay(Builder builder) {
        this.builder = builder;
    }

    private void pay() {
        Activity activity = builder.activity;
        new Thread(() -> {
            // payV2 blocks until the Alipay flow ends, which is why it runs off the UI thread; the
            // loading flag is passed straight through.
            Map<String, String> result = new PayTask(activity).payV2(builder.orderInfo, builder.loading);
            activity.runOnUiThread(() -> {
                // With no listener, the result is dropped.
                if (builder.listener != null) {
                    builder.listener.onAliPay(result.get("resultStatus"), result.get("result"), result.get("memo"));
                }
            });
        }).start();
    }

    public static class Builder {
        private final Activity activity;
        private String orderInfo;
        private OnAliPayListener listener;
        private boolean loading;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder orderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
            return this;
        }

        public Builder listener(OnAliPayListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder loading(boolean loading) {
            this.loading = loading;
            return this;
        }

        /** Builds and starts the payment. */
        public AliPay build() {
            AliPay aliPay = new AliPay(this);
            aliPay.pay();
            return aliPay;
        }
    }
}
