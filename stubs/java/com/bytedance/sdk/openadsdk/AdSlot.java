// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): the parameters of one ad request.
package com.bytedance.sdk.openadsdk;

/**
 * Unlike the SDK's AdSlot, which exposes getters such as getCodeId(), this stub keeps the values
 * in package-private fields without getters.
 */
public class AdSlot {
    String codeId;
    float expressWidth;
    float expressHeight;
    boolean supportDeepLink;
    int orientation;
    int adCount = 1;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
