package com.pelsatra.reader.common;

/**
 * Marks the holder of the signed-in account (entity.UserAccount). The account reports its state
 * changes on the EventBus as android.os.Message: what 2147483646 after a successful login,
 * 2147483615 when the login failed and 2147483644 after the profile was saved.
 */
public interface AccountCallback {
}
