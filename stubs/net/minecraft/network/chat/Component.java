// Stand-in for the game (Minecraft): chat text, literal or translatable, with a style and
// appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public class Component {
    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public Component copy() {
        Component copy = new Component(text, translatable);
        copy.style = style;
        // Siblings are copied one by one here. The game's copy puts the same sibling objects into
        // a new list.
        siblings.forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    /** The text as a player reads it, translated in the loaded language. */
    public String getString() {
        StringBuilder result = new StringBuilder(translatable ? Language.getOrDefault(text) : text);
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }
}
