package de.velvitra.android.api.model;

public class Status {
    /**
     * Return value of a successful operation.
     */
    public static final String STATUS_OK = "ok";

    public String status;

    public Status() {
    }

    public Status(String status) {
        this.status = status;
    }

    /**
     * Check if response return success.
     *
     * @return true if response if ok
     */
    public boolean checkStatus() {
        // Comparing from the constant means a null status returns false instead of throwing. The
        // match is case-sensitive, so "OK" fails.
        return STATUS_OK.equals(status);
    }

}
