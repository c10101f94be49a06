package unnamed;

import com.flyco.tablayout.listener.CustomTabEntity;

/** A tab of the exit screen's strip, shown by its title. */
public class TitleTabEntity implements CustomTabEntity {
    private final String title;

    public TitleTabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}
