// Stand-in for Bukkit's PersistentDataType: the stored value's Java type.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PersistentDataType<>(byte[].class);

    final Class<C> type;

    private PersistentDataType(Class<C> type) {
        this.type = type;
    }
}
