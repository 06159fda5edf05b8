package unnamed;

public final class Strings {

    /**
     * Left and right soft-key words of the yes/no dialogs.
     */
    public static final String[] labels = {"Да", "Нет"};
    /**
     * The pause menu's sound question, its left answer (sound on) and its right answer (off).
     */
    public static final String[] hints = {"Включить звук?", "Вкл.", "Выкл."};
}
