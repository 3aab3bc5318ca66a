package oracle.retail.xenvironment.ui.i18n;

/**
 * <p>
 * The purpose of this class is to defer translation of finite set of keys until they are actually being displayed on
 * the UI. The typical style is to create an enum and associate a key into the translation bundle and let the enum's
 * toString() method do the translation. This class prevents the need to immediately translate the keys as the enums are
 * loaded into memory.
 * </p>
 */
public class Translatable {

    private final String _key;

    public Translatable(String argKey) {
        // The key is kept untranslated.
        _key = argKey;
    }

    /**
     * @return The untranslated value of the key.
     */
    public String getKey() {
        return _key;
    }

    /**
     * @return The translated value of the key.
     */
    @Override
    public String toString() {
        // Translation happens on every call, so the locale in effect at display time is used. Keys
        // without a leading "_" come back unchanged.
        return TranslationHelper.tr(_key);
    }

}
