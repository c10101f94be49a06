// Stand-in for the full-screen ad service, which is not served: its listener.
package unnamed;

public interface AdEventListener {
    void onAdLoaded();

    void onAdOpened();

    void onAdClosed();
}
