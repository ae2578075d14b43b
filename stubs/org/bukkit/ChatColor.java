// Stand-in for Bukkit's ChatColor: the formatting codes the plugin uses, printed as "§x".
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'),
    WHITE('f'), STRIKETHROUGH('m'), BOLD('l');

    public static final char COLOR_CHAR = '\u00a7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Drops every "§x" pair, leaving the text a player reads. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }
}
