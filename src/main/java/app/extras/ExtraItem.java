/*
 * Immutable value that pairs an ExtraRes, which supplies the icons and label, with a display
 * string and an enabled flag. ExtrasAdapter reads the flag to choose the active or inactive icon.
 * equals and hashCode cover all three fields, so items with equal parts behave as the same key in
 * sets and maps.
 */
package app.extras;

import java.util.Objects;

public final class ExtraItem {
    private final boolean enabled;
    private final ExtraRes extraRes;
    private final String value;

    public ExtraItem(ExtraRes extraRes, String value, boolean enabled) {
        this.extraRes = extraRes;
        this.value = value;
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final ExtraRes getExtraRes() {
        return this.extraRes;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ExtraItem) {
                ExtraItem other = (ExtraItem)obj;

                // For the singleton extras this comparison comes down to reference identity, and
                // for Height it compares the height value.
                if (Objects.equals(this.extraRes, other.extraRes)) {
                    if (Objects.equals(this.value, other.value)) {
                        if (this.enabled == other.enabled) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int extraResHash = this.extraRes != null ? this.extraRes.hashCode() : 0;
        // Combines the fields as (valueHash + extraResHash*31)*31 + enabledHash, with null fields
        // counting as 0. For example, value hash 5, extraRes hash 2 and enabled true give
        // (5+62)*31+1 = 2078. Overflow wraps around silently.
        int result = ((this.value != null ? this.value.hashCode() : 0) + extraResHash * 31) * 31;
        int enabledHash = this.enabled ? 1 : 0;

        return result + enabledHash;
    }

    @Override
    public String toString() {
        return "ExtraItem(extraRes=" + this.extraRes + ", value=" + this.value + ", enabled=" + this.enabled + ")";
    }
}
