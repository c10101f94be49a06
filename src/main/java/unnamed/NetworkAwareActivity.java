package unnamed;

/** A screen that registers a NetworkChangeReceiver and reloads its content when told. */
public interface NetworkAwareActivity {
    void onNetworkChanged();
}
