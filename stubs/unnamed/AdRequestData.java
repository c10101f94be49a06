// Stand-in for the full-screen ad service, which is not served: an ad request.
package unnamed;

public class AdRequestData {
    public static class Builder {
        public AdRequestData build() {
            return new AdRequestData();
        }
    }
}
