package unnamed;

/** A page that registers a NetworkChangeReceiver and reloads itself when told. */
public interface NetworkAwareScreen {
    void onNetworkChanged();
}
