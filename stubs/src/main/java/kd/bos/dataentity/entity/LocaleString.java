/*
 * Stand-in for the host platform's multilingual text; the host is not to be had here. It holds
 * the text of the one locale in use.
 */
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
