// Stand-in for the Android-Bootstrap library (not served by a registry): the brand colours that
// the app gives its progress bar.
package com.beardedhen.androidbootstrap.api.defaults;

public enum DefaultBootstrapBrand {
    Yellow(0xFFF0AD4E),
    Green(0xFF5CB85C),
    Red(0xFFD9534F),
    Blue(0xFF428BCA);

    private final int color;

    DefaultBootstrapBrand(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
