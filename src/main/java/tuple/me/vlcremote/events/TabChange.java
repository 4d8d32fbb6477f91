/*
 * Holds a tab number fixed at construction and readable only through the getter; AudioTabsFragment
 * posts it with 3, 4 or 5.
 */
package tuple.me.vlcremote.events;

public class TabChange {
    private int currentTab;

    public TabChange(int tab) {
        currentTab = tab;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public String toString() {
        return "TabChange{" +
                "currentTab=" + currentTab +
                '}';
    }
}
