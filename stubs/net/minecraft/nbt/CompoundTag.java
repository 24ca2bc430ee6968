// Stand-in for Minecraft's CompoundTag: named string values, printed as SNBT.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class CompoundTag {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String getStringOr(String key, String fallback) { return values.getOrDefault(key, fallback); }

    public void putString(String key, String value) { values.put(key, value); }

    public CompoundTag copy() { CompoundTag tag = new CompoundTag(); tag.values.putAll(values); return tag; }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        // Always uses double quotes; Minecraft's SNBT uses single quotes for values that contain
        // double quotes.
        values.forEach((k, v) -> j.add(k + ":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
        return j.toString();
    }
}
