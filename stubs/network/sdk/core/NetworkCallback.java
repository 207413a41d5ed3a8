package network.sdk.core;

/**
 * Stand-in for the vendor's network SDK: the callback that login answers through.
 */
public interface NetworkCallback {
   void onResult(String result);
}
