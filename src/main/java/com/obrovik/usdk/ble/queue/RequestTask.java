/*
 * Request holding a device address and a delay. Callers outside this package must use Builder,
 * because the constructor is package-private.
 */
package com.obrovik.usdk.ble.queue;

public class RequestTask {

    private long delay;

    private String address;

    RequestTask(String address, long delay) {
        this.address = address;
        this.delay = delay;
    }

    /**
     * 获取地址
     */
    public String getAddress() {
        return address;
    }

    public long getDelay() {
        return delay;
    }

    public static final class Builder {

        private long delay;

        private String address;

        public Builder() {
            // Delay defaults to 500 unless delay() is called; address stays null unless address()
            // is called.
            this.delay = 500L;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder delay(long delay) {
            this.delay = delay;
            return this;
        }

        public RequestTask build() {
            return new RequestTask(this.address, this.delay);
        }
    }
}
