package com.welneria.internal.gui;

import com.welneria.internal.gui.lazy.LazyHolder;
import com.welneria.internal.lazy.Lazy2;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A card panel whose cards are made when they are first shown. addCard hands back the holder of a
 * card; showCard adds the card to the panel the first time and makes it the visible one.
 */
public class CardPanel<C extends JComponent> extends FocusCardPanel {
    private final Map<LazyHolder<? extends C>, String> cardNames = new HashMap<>();

    public <T extends C> LazyHolder<T> addCard(Lazy2.Factory<T> factory) {
        LazyHolder<T> card = new LazyHolder<>(factory);
        cardNames.put(card, String.valueOf(cardNames.size()));
        return card;
    }

    public void showCard(LazyHolder<? extends C> card) {
        String name = cardNames.get(card);
        C component = card.get();
        if (component.getParent() != this) {
            add(component, name);
        }
        showCard(name);
    }
}
