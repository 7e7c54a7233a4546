/*
 * Holds one attribute test used by Registry.lookupBinding: a task matches when its attribute
 * called name equals value. index is fixed at construction, and priority stays Integer.MAX_VALUE
 * unless setPriority is called.
 */
package app.rules;

public class Binding {
    private final String name;
    private final int index;
    private Object value;
    private int priority = Integer.MAX_VALUE;

    Binding(String name, Object value, int index) {
        this.name = name;
        this.value = value;
        this.index = index;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public Object getValue() {
        return value;
    }
}
