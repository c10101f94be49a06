package unnamed;

/** A category of the ad server's apps, by name. */
public class AppCategory {
    private final String name;

    public AppCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
