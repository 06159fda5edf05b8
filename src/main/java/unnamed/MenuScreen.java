package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen. state is a dialog drawn over the menu and takes priority over subState: 0 asks
 * about a new game, 1 asks about exiting, 2 shows the board, 3 shows the last logo, and -1 means
 * no dialog. subState is -1 for the plain menu; otherwise it holds the chosen menuIndex.
 */
public final class MenuScreen extends BaseCanvas {

    /**
     * Путь к папке с изображениями меню
     */
    private String menuPath = "/pic/menu/";
    /**
     * Путь к папке с другими изображениями
     */
    private String otherPath = "/pic/other/";
    /**
     * Путь к папке с логотипом
     */
    private String logoPath = "/pic/logo/";
    private static Image menuBackground0;
    private static Image menuBackground1;
    private static Image menuBackground2;
    private static Image menuBackground3;
    private static Image menuBackground4;
    private static Image menuBackground5;
    private static Image menuBackground6;
    private static Image menuBackground7;
    private static Image soundIcon0;
    private static Image menuBackground9;
    private static Image menuBackground10;
    private static Image soundIcon1;
    private static Image soundIcon2;
    /**
     * antiqueBackgrounds follows this list. Index 0 is the board backdrop in state 2; indices 1
     * and 2 are the menu banners.
     */
    private static final String[] imageNames = {"antiquebg_0.png", "antiquebg_1.png", "antiquebg_2.png"};
    private static Image[] antiqueBackgrounds = new Image[imageNames.length];
    private static Image antiqueBoard;
    private static Image lastLogo;
    /**
     * Текущее смещение по количеству пикселей по оси х
     */
    private int offsetX;
    /**
     * Текущее смещение по количеству пикселей по оси y
     */
    private int offsetY;
    /**
     * Ширина спрайта листания пунктов меню
     */
    private int spriteWidth = 100;
    /**
     * Высота спрайта листания пунктов меню
     */
    private int spriteHeight = 31;
    /**
     * Ширина курсора
     */
    private int cursorWidth = 72;
    /**
     * Высота курсора
     */
    private int cursorHeight = 36;
    /**
     * Индек кадра покачивания баннеров
     */
    private int frameIndex = 0;
    /**
     * Смещения покачивания баннеров по кадрам
     */
    private int[] frameOffsets = {
        0, 1, 2, 1, 0, -1, -2, -1
    };
    /**
     * Ширина клетки доски
     */
    private int cellWidth = 48;
    /**
     * Высота клетки доски
     */
    private int cellHeight = 51;
    /**
     * Задержка обновления кадра покачивания баннеров
     */
    private int frameDelay = 200;
    /**
     * Время последнего изменения кадра покачивания баннеров
     */
    private long lastFrameTime;
    /**
     * Текущее системное время
     */
    private long currentTime;
    /**
     * Индекс активного пункта меню
     */
    private int menuIndex;
    /**
     * Подсостояние ядра игры
     */
    private int subState;
    /**
     * Состояние ядра игры
     */
    private int state;
    /**
     * Each rectangle is {x, y, width, height}. paint writes them per state and
     * onPointerPressed reads them.
     */
    private int[] leftButtonRect = new int[4];
    private int[] rightButtonRect = new int[4];
    private int[] optionRectA = new int[4];
    private int[] menuRectA = new int[4];
    private int[] menuRectB = new int[4];
    private int[] menuRectC = new int[4];
    private int[] menuRectD = new int[4];
    private int[] optionRectB = new int[4];

    /**
     * Загрузка изображений.
     *
     */
    public final void loadImages() {
        // Images are static and loaded only while null, so every MenuScreen shares them until
        // unloadImages clears them.
        if (menuBackground0 == null) {
            menuBackground0 = Backdrop.imageDraw.load(menuPath, "menubg_0.png");
        }
        if (menuBackground1 == null) {
            menuBackground1 = Backdrop.imageDraw.load(menuPath, "menubg_1.png");
        }
        if (menuBackground2 == null) {
            menuBackground2 = Backdrop.imageDraw.load(menuPath, "menubg_2.png");
        }
        if (menuBackground3 == null) {
            menuBackground3 = Backdrop.imageDraw.load(menuPath, "menubg_3.png");
        }
        if (menuBackground4 == null) {
            menuBackground4 = Backdrop.imageDraw.load(menuPath, "menubg_4.png");
        }
        if (menuBackground5 == null) {
            menuBackground5 = Backdrop.imageDraw.load(menuPath, "menubg_5.png");
        }
        if (menuBackground6 == null) {
            menuBackground6 = Backdrop.imageDraw.load(menuPath, "menubg_6.png");
        }
        if (menuBackground7 == null) {
            menuBackground7 = Backdrop.imageDraw.load(menuPath, "menubg_7.png");
        }
        if (soundIcon0 == null) {
            soundIcon0 = Backdrop.imageDraw.load(otherPath, "sound_0.png");
        }
        if (menuBackground9 == null) {
            menuBackground9 = Backdrop.imageDraw.load(menuPath, "menubg_9.png");
        }
        if (menuBackground10 == null) {
            menuBackground10 = Backdrop.imageDraw.load(menuPath, "menubg_10.png");
        }
        if (soundIcon1 == null) {
            soundIcon1 = Backdrop.imageDraw.load(otherPath, "sound_1.png");
        }
        if (soundIcon2 == null) {
            soundIcon2 = Backdrop.imageDraw.load(otherPath, "sound_2.png");
        }
        // Цикл по количеству задников античного меню
        for (int i = 0; i < antiqueBackgrounds.length; i++) {
            // Если ещё не загружено изображения задника для античного меню
            if (antiqueBackgrounds[i] == null) {
                antiqueBackgrounds[i] = Backdrop.imageDraw.load(menuPath, imageNames[i]);
            }
        }
        if (antiqueBoard == null) {
            antiqueBoard = Backdrop.imageDraw.load(menuPath, "antique_b.png");
        }
        if (lastLogo == null) {
            lastLogo = Backdrop.imageDraw.load(logoPath, "last.png");
        }
        // Если загружен прогресс игры
        if (SaveData.get().getLevel() > 0) {
            // Saved progress puts the cursor on index 1. Without it the cursor starts on 0,
            // because moveMenuIndex skips 1 then.
            menuIndex = 1;

            // Если нет сохранения
        } else {
            menuIndex = 0;
        }
        // -1 in both means the plain menu with no dialog or sub-screen open.
        subState = -1;
        state = -1;
    }

    /**
     * Выгрузка изображений.
     */
    public static void unloadImages() {
        menuBackground0 = null;
        menuBackground1 = null;
        menuBackground2 = null;
        menuBackground3 = null;
        menuBackground4 = null;
        menuBackground5 = null;
        menuBackground6 = null;
        menuBackground7 = null;
        soundIcon0 = null;
        menuBackground9 = null;
        menuBackground10 = null;
        soundIcon1 = null;
        soundIcon2 = null;
        // Цикл по количеству задников античного меню
        for (int i = 0; i < antiqueBackgrounds.length; i++) {
            antiqueBackgrounds[i] = null;
        }
        antiqueBoard = null;
        lastLogo = null;
        // The fields are static, so this clears them for every MenuScreen. The next loadImages
        // reads them again.
        System.gc();
    }

    /**
     * Обработка нажатий.
     *
     * @param x - координата по оси x, где было произведено нажатие
     * @param y - координата по оси y, где было произведено нажатие
     */
    protected final void onPointerPressed(int x, int y) {
        // Touches become the same codes that updateState reads with isPressed. The rectangles
        // tested here are written only by paint, so a touch matches the layout of the last
        // painted frame. Until the first paint they are all zeros.
        switch (state) {
            case 0:

                // Если нажатие было на кнопке да (левой)
                if (HitTest.hit(leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(32768);
                    return;

                    // Если нажатие было на кнопке нет (правой)
                } else if (HitTest.hit(rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(65536);
                    return;
                }
                break;
            case 1:

                // Если нажатие было на кнопке да (левой)
                if (HitTest.hit(leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(32768);
                    return;

                    // Если нажатие было на кнопке нет (правой)
                } else if (HitTest.hit(rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(65536);
                    return;
                }
                break;
            case 2:

                // Если нажатие было на кнопке назад
                if (HitTest.hit(rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(65536);
                    return;
                }
                break;
            case 3:

                // Если нажатие было на левой кнопке
                if (HitTest.hit(leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(32768);
                    return;

                    // Если нажатие было на кнопке выход (правой)
                } else if (HitTest.hit(rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(65536);
                    return;
                }
                break;
            default:
                // subStates 0, 1 and 6 never stay active in the menu, so they have no touch areas.
                switch (subState) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 3:

                        // Если нажатие было в верхней части текста
                        if (HitTest.hit(optionRectA[0], optionRectA[1], optionRectA[2], optionRectA[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(4);
                            return;

                            // Если нажатие было в нижней части текста
                        } else if (HitTest.hit(optionRectB[0], optionRectB[1], optionRectB[2], optionRectB[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(256);
                            return;

                            // Если нажатие было на кнопке назад
                        } else if (HitTest.hit(rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(65536);
                            return;
                        }
                        break;
                    case 4:

                        // Если нажатие было на кнопке да (левой)
                        if (HitTest.hit(leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(32768);
                            return;

                            // Если нажатие было на кнопке нет (правой)
                        } else if (HitTest.hit(rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(65536);
                            return;
                        }
                        break;
                    case 5:

                        // Если нажатие было в верхней части текста
                        if (HitTest.hit(optionRectA[0], optionRectA[1], optionRectA[2], optionRectA[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(4);
                            return;

                            // Если нажатие было в нижней части текста
                        } else if (HitTest.hit(optionRectB[0], optionRectB[1], optionRectB[2], optionRectB[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(256);
                            return;

                            // Если нажатие было на кнопке назад
                        } else if (HitTest.hit(rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(65536);
                            return;
                        }
                        break;
                    case 6:
                        return;
                    default:

                        // Если нажатие было на активном пункте меню
                        if (HitTest.hit(menuRectC[0], menuRectC[1], menuRectC[2], menuRectC[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(32);
                            return;

                            // Если нажатие было на левой стрелке
                        } else if (HitTest.hit(menuRectB[0], menuRectB[1], menuRectB[2], menuRectB[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(16);
                            return;

                            // Если нажатие было на правой стрелке
                        } else if (HitTest.hit(menuRectD[0], menuRectD[1], menuRectD[2], menuRectD[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(64);
                            return;

                            // Если нажатие было на доске
                        } else if (HitTest.hit(menuRectA[0], menuRectA[1], menuRectA[2], menuRectA[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(8);
                            return;
                        }

                }
        }

    }

    /**
     * Обновление состояния.
     */
    public final void updateState() {

        // Действие по состоянию ядра игры
        switch (state) {
            case 0:
                // Если нажатие было на кнопке да (левой)
                if (BaseCanvas.checkKey(32768)) {
                    // There is no return here, so the right-button check below still runs in the
                    // same call; state ends as -1 either way.
                    BF_MIDlet.game.open();
                    BF_MIDlet.game.session.enter();
                    SaveData.get().reset();
                    state = -1;
                }
                // Если нажатие было на кнопке нет (правой)
                if (BaseCanvas.checkKey(65536)) {
                    state = -1;
                    return;
                }
                break;
            case 1:
                // Если нажатие было на кнопке да (левой)
                if (BaseCanvas.checkKey(32768)) {
                    // Yes leads to state 3, the logo screen, instead of exiting at once.
                    state = 3;
                }
                // Если нажатие было на кнопке нет (правой)
                if (BaseCanvas.checkKey(65536)) {
                    state = -1;
                    return;
                }
                break;
            case 2:
                // Если нажатие было на кнопке назад (правой)
                if (BaseCanvas.checkKey(65536)) {
                    state = -1;
                    return;
                }
                break;
            case 3:
                // Если нажатие было на левой кнопке
                if (BaseCanvas.checkKey(32768)) {
                    // The left button runs beforeExit before exit; the right button below calls
                    // exit alone.
                    BF_MIDlet.beforeExit();
                    BF_MIDlet.exit();
                }
                // Если нажатие было на кнопке выход (правой)
                if (BaseCanvas.checkKey(65536)) {
                    BF_MIDlet.exit();
                    return;
                }
                break;
            default:
                switch (subState) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 3:
                        // Если нажатие было на кнопке назад
                        if (BaseCanvas.checkKey(65536)) {
                            subState = -1;
                            return;
                            // Прокрутка текста вверх
                        } else if (BaseCanvas.checkKey(1024) || BaseCanvas.checkKey(4)) {
                            Backdrop.textDraw.select(0, -1);
                            return;
                            // Прокрутка текста вниз
                        } else if (BaseCanvas.checkKey(2048) || BaseCanvas.checkKey(256)) {
                            Backdrop.textDraw.select(0, 1);
                            return;
                        }
                        break;
                    case 4:
                        // Если нажатие было на кнопке да (левой)
                        if (BaseCanvas.checkKey(32768)) {
                            // Both answers close the question. This case returns whether or not a
                            // key was pressed, so nothing else is read in subState 4.
                            BF_MIDlet.soundEnabled = true;
                            subState = -1;
                            return;
                        }
                        // Если нажатие было на кнопке нет (правой)
                        if (BaseCanvas.checkKey(65536)) {
                            BF_MIDlet.soundEnabled = false;
                            subState = -1;
                        }
                        return;
                    case 5:
                        // Если нажатие было на кнопке назад
                        if (BaseCanvas.checkKey(65536)) {
                            subState = -1;
                            return;
                        // Прокрутка текста вверх
                        } else if (BaseCanvas.checkKey(1024) || BaseCanvas.checkKey(4)) {
                            Backdrop.textDraw.select(0, -1);
                            return;
                        // Прокрутка текста вниз
                        } else if (BaseCanvas.checkKey(2048) || BaseCanvas.checkKey(256)) {
                            Backdrop.textDraw.select(0, 1);
                            return;
                        }
                        break;
                    case 6:
                        return;
                    default:
                        // Если выбран активный пункт меню
                        if (BaseCanvas.checkKey(16384) || BaseCanvas.checkKey(32)) {
                            // The chosen index becomes the substate. Indices 0, 1, 2 and 6 act at
                            // once and return. Indices 3, 4 and 5 have no branch below, so they
                            // stay in subState and open the two text pages and the sound question.
                            subState = menuIndex;
                            // Если выбран пункт меню новой игры
                            if (subState == 0) {
                                // Если нет сохранения
                                if (SaveData.get().getLevel() == 0) {
                                    BF_MIDlet.game.open();
                                    BF_MIDlet.game.session.enter();
                                    return;
                                }
                                // With saved progress, a new game first asks for confirmation in
                                // state 0. subState goes back to -1 so the menu stays painted
                                // under the dialog.
                                state = 0;
                                subState = -1;
                                return;
                                // Если выбран пункт меню продолжения игры
                            } else if (subState == 1) {
                                BF_MIDlet.game.open();
                                BF_MIDlet.game.session.resume();
                                return;
                            } else if (subState == 2) {
                                BF_MIDlet.beforeExit();
                                BF_MIDlet.exit();
                                return;
                                // Если выбран пункт меню выхода
                            } else if (subState == 6) {
                                state = 1;
                                subState = -1;
                                return;
                            }
                        }
                        // Листание пунктов меню
                        if (BaseCanvas.checkKey(1024) || BaseCanvas.checkKey(4)) {
                            moveMenuIndex(-1);
                            return;
                        } else if (BaseCanvas.checkKey(2048) || BaseCanvas.checkKey(256)) {
                            moveMenuIndex(1);
                            return;
                        } else if (BaseCanvas.checkKey(4096) || BaseCanvas.checkKey(16)) {
                            moveMenuIndex(-1);
                            return;
                        } else if (BaseCanvas.checkKey(8192) || BaseCanvas.checkKey(64)) {
                            moveMenuIndex(1);
                            return;
                        // Открытие доски, если есть хотя бы одна ненулевая ячейка
                        } else if (BaseCanvas.checkKey(8)) {
                            // i is reused as a flag: 1 if any level state is above zero, else 0.
                            // With an empty array or all zeros, the board dialog never opens.
                            int i = 0;
                            while (true) {
                                if (i >= SaveData.get().getStars().length) {
                                    i = 0;
                                    break;
                                }
                                if (SaveData.get().getStars()[i] > 0) {
                                    i = 1;
                                    break;
                                }
                                i++;
                            }
                            if (i != 0) {
                                state = 2;
                                subState = -1;
                            }
                        }
                }
        }
    }

    /**
     * Изменение индекса активного пункта меню.
     *
     * @param n - приращение индекса активного пункта меню
     */
    private void moveMenuIndex(int n) {
        // Wraps within 0..6. While no progress is saved, it also steps over index 1, so the
        // continue item can't be reached. Example with no progress: from 0 with n = 1 it lands on
        // 1, loops again and stops at 2. From 2 with n = -1 it passes 1 and stops at 0. An
        // out-of-range value jumps to the far end instead of taking a remainder, so n is meant to
        // be 1 or -1: from 5, n = 3 gives 8, which becomes 0.
        do {
            // Изменение индекса активного пункта меню
            menuIndex += n;
            // Если индекс активного пункта меню ниже возможного
            if (menuIndex < 0) {
                // Присваивание индексу максимального значения
                menuIndex = 6;
            }
            // Если индекс активного пункта меню выше возможного
            if (menuIndex > 6) {
                // Присваивание индексу минимального значения
                menuIndex = 0;
            }
        } while ((SaveData.get().getLevel() == 0) && (menuIndex == 1));
    }

    /**
     * Центрирование окна на экране.
     */
    public final void centerLayout() {
        // Вычисление по формуле X = (Xэкрана - Xокна)/2
        offsetX = (BaseCanvas.width - BF_MIDlet.game.windowWidth) / 2;
        // Вычисление по формуле Y = (Yэкрана - Yокна)/2
        offsetY = (BaseCanvas.height - BF_MIDlet.game.windowHeight) / 2;
    }

    /**
     * Рисование изображения.
     *
     * @param g - графический контекст, указатель на экран
     */
    public final void paint(Graphics g) {

        Backdrop.paint(g);
        switch (subState) {
            case 3:
            case 5:
                // Рисование задника по четырём углам экрана
                ImageDraw.draw(g, menuBackground5, BaseCanvas.width / 2, BaseCanvas.height / 2, 36);
                ImageDraw.draw(g, menuBackground5, BaseCanvas.width / 2, BaseCanvas.height / 2, 40, 2);
                ImageDraw.draw(g, menuBackground5, BaseCanvas.width / 2, BaseCanvas.height / 2, 20, 1);
                ImageDraw.draw(g, menuBackground5, BaseCanvas.width / 2, BaseCanvas.height / 2, 24, 3);
                // Рисование курсора
                ImageDraw.draw(g, menuBackground10, (offsetX + BF_MIDlet.game.windowWidth) - cursorWidth / 2, (offsetY + BF_MIDlet.game.windowHeight) - cursorHeight / 2, 1, cursorWidth, cursorHeight);
        }
        switch (subState) {
            case 0:
            case 1:
            case 6:
                break;
            case 3:
                ImageDraw.draw(g, menuBackground7, BaseCanvas.width / 2, BaseCanvas.height / 2 + (-120) + frameOffsets[frameIndex], 3);
                g.setColor(0, 0, 0);
                // The text box is inset 15 px on each side and starts 55 px down. With a 240x320
                // window it is 210x220.
                Backdrop.textDraw.draw(g, "Используйте клавиши 2, 4, 6, 8 для навигации по игровому полю и клавишу 5 для выбора. Чтобы воспользоваться подсказками, нажимайте клавиши 1, 3 и 9, соответственно.*Составляйте горизонтальные и вертикальные цепочки из трех и более одинаковых фишек. Чтобы победить, нужно выполнить условия задания. Каждое из условий, при его выполнении, меняет цвет, из серого в цветное.", (offsetX + 15), (offsetY + 55), BF_MIDlet.game.windowWidth - 30, BF_MIDlet.game.windowHeight - 100, 2, 0);
                break;
            case 4:
                // The y value is the centre minus half the icon height, and anchor 3 centres the
                // icon on it, so the icon sits half its height above the screen centre, plus the
                // bob.
                ImageDraw.draw(g, soundIcon0, BaseCanvas.width / 2, (BaseCanvas.height - soundIcon0.getHeight()) / 2 + frameOffsets[frameIndex], 3);
                ImageDraw.draw(g, soundIcon1, 0, BaseCanvas.height, 36);
                ImageDraw.draw(g, soundIcon2, BaseCanvas.width, BaseCanvas.height, 40);
                break;
            case 5:
                ImageDraw.draw(g, menuBackground9, BaseCanvas.width / 2, BaseCanvas.height / 2 + (-120) + frameOffsets[frameIndex], 3);
                g.setColor(0, 0, 0);
                Backdrop.textDraw.draw(g, "ЗАВОРАЖИВАЮЩАЯ ИСТОРИЯ**Перевел на русский:*Sample Translator*E-mail:*translator@mail.example**Разработчик:*Grey Quill *Все права принадлежат Grey Quill*(c) 2011-2012, Пекин, Китай", (offsetX + 15), (offsetY + 55), BF_MIDlet.game.windowWidth - 30, BF_MIDlet.game.windowHeight - 100, 2, 0);
                break;
            default: {
                // Отрисовка фона меню приложения
                ImageDraw.draw(g, menuBackground0, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
                // Поиск ячейки со значением 1
                int[] levelStates = SaveData.get().getStars();
                // Same flag pattern as in updateState, but here a level state must equal exactly 1
                // for the extra banners to show, while the board opens for any value above zero.
                int i = 0;
                while (true) {
                    if (i >= levelStates.length) {
                        i = 0;
                        break;
                    }
                    if (levelStates[i] == 1) {
                        i = 1;
                        break;
                    }
                    i++;
                }
                if (i != 0) {
                    // Index 2 is drawn fixed and index 1 bobs above it. Both appear only when the
                    // flag above is set.
                    ImageDraw.draw(g, antiqueBackgrounds[2], BaseCanvas.width / 2, BaseCanvas.height / 2 + 71, 3);
                    ImageDraw.draw(g, antiqueBackgrounds[1], BaseCanvas.width / 2, BaseCanvas.height / 2 + 50 + frameOffsets[frameIndex], 3);
                }
                ImageDraw.draw(g, menuBackground1, BaseCanvas.width / 2, BaseCanvas.height / 2 + (-110) + frameOffsets[frameIndex], 3);
                // The minus makes this banner move against the one above.
                ImageDraw.draw(g, menuBackground2, BaseCanvas.width / 2, BaseCanvas.height / 2 + (-70) - frameOffsets[frameIndex], 3);
                ImageDraw.draw(g, menuBackground3, BaseCanvas.width / 2, BaseCanvas.height / 2 + 110, 3);
                // Отрисовка стрелок листания
                ImageDraw.draw(g, menuBackground4, BaseCanvas.width / 2 + 70 + frameOffsets[frameIndex], BaseCanvas.height / 2 + 110, 3);
                // Mirrored copy of the right arrow. Its bob is subtracted, so the two arrows swing
                // apart and together.
                ImageDraw.draw(g, menuBackground4, BaseCanvas.width / 2 + (-70) - frameOffsets[frameIndex], BaseCanvas.height / 2 + 110, 3, 2);
                // Отрисовка активного пункта меню
                ImageDraw.draw(g, menuBackground6, BaseCanvas.width / 2, BaseCanvas.height / 2 + 110, menuIndex, spriteWidth, spriteHeight);

                // The banner bob advances only while the main menu is painted, at most one step
                // per paint and no sooner than frameDelay ms after the last step. With 8 offsets
                // at 200 ms, a full swing takes at least 1.6 s. In the other screens frameIndex
                // stays where it was, so their banners stand still. lastFrameTime starts at 0, so
                // the first paint steps at once.
                currentTime = System.currentTimeMillis();
                // Если попадает в диапазон времени обновления
                if (currentTime - lastFrameTime >= frameDelay) {
                    lastFrameTime = currentTime;
                    // Переохождение на следующий кадр покачивания баннера
                    frameIndex++;
                    // Если кадр выходит за пределы возможных
                    if (frameIndex >= frameOffsets.length) {
                        frameIndex = 0;
                    }
                }
            }
        }
        // Отрисовка задников диалогов
        switch (state) {
            case 0:
            case 1:
                // Labels sit 5 px in from the bottom corners, over leftButtonRect and
                // rightButtonRect. 36 and 40 equal BOTTOM|LEFT and BOTTOM|RIGHT.
                Backdrop.paint(g);
                // Отрисовка текста сообщения
                TextDraw.draw(g, Strings.labels[0], 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 36);
                // Отрисовка текста сообщения
                TextDraw.draw(g, Strings.labels[1], BaseCanvas.width - 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
            case 2:
                // Отрисовка задника доски
                ImageDraw.draw(g, antiqueBackgrounds[0], BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
                // Отрисовка курсора на заднике доски
                ImageDraw.draw(g, menuBackground10, (offsetX + BF_MIDlet.game.windowWidth) - cursorWidth / 2, (offsetY + BF_MIDlet.game.windowHeight) - cursorHeight / 2, 1, cursorWidth, cursorHeight);
                break;
            default:

        }
        // Действие в зависимости от состояния ядра игры
        switch (state) {
            case 0:
                // Отрисовка текста
                TextDraw.draw(g, "Вы хотите начать новую игру?", BaseCanvas.width / 2, BaseCanvas.height / 2, 0, 0, 0, 255, 255, 255, 33);
                break;
            case 1:
                // Отрисовка текста
                TextDraw.draw(g, "Выйти из игры?", BaseCanvas.width / 2, BaseCanvas.height / 2, 0, 0, 0, 255, 255, 255, 33);
                break;
            // Reads indices 0..8 of the level states, so the array must hold at least 9 entries
            // whenever state 2 is painted. Cells sit 63 px apart around the screen centre and each
            // frame is 48x51, so gaps remain between them. Frame i*3+jj of antiqueBoard is the
            // picture for that cell.
            case 2:
                // Проход циклом по строкам доски
                for (int i = 0; i < 3; i++) {
                    // Цикл по ячейкам строки
                    for (int jj = 0; jj < 3; jj++) {
                        // Если значение ячейки ненулевое
                        if (SaveData.get().getStars()[i * 3 + jj] != 0) {
                            // Рисование элемента доски
                            ImageDraw.draw(g, antiqueBoard, (-63) + BaseCanvas.width / 2 + jj * 63, (-65) + BaseCanvas.height / 2 + i * 63, i * 3 + jj, cellWidth, cellHeight);
                        }
                    }
                }
                break;
            case 3:
                Backdrop.paint(g);
                // Отрисовка логотипа
                ImageDraw.draw(g, lastLogo, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);

                // Отрисовка текста сообщения
                TextDraw.draw(g, Strings.labels[0], 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 36);
                TextDraw.draw(g, "Выход", BaseCanvas.width - 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
        }
        // Задание красного цвета
        g.setColor(255, 0, 0);
        // Действие по состоянию ядра игры
        switch (state) {
            case 0:
                // Bottom thirds of the screen, 50 px tall, under the soft-key labels. On a 240x320
                // screen the left area is x 0..80 and the right area x 160..240, both at y
                // 270..320.
                leftButtonRect[0] = 0;
                leftButtonRect[1] = BaseCanvas.height - 50;
                leftButtonRect[2] = BaseCanvas.width / 3;
                leftButtonRect[3] = 50;
                rightButtonRect[0] = BaseCanvas.width - BaseCanvas.width / 3;
                rightButtonRect[1] = BaseCanvas.height - 50;
                rightButtonRect[2] = BaseCanvas.width / 3;
                rightButtonRect[3] = 50;
                break;
            case 1:
                leftButtonRect[0] = 0;
                leftButtonRect[1] = BaseCanvas.height - 50;
                leftButtonRect[2] = BaseCanvas.width / 3;
                leftButtonRect[3] = 50;
                rightButtonRect[0] = BaseCanvas.width - BaseCanvas.width / 3;
                rightButtonRect[1] = BaseCanvas.height - 50;
                rightButtonRect[2] = BaseCanvas.width / 3;
                rightButtonRect[3] = 50;
                break;
            case 2:
                // Same back-button rectangle as in subStates 3 and 5: 68x32 at offsetX + 170,
                // offsetY + 285. With zero offsets and a 240x320 window its centre is (204, 301),
                // next to the point (204, 302) passed for the cursor frame.
                rightButtonRect[0] = offsetX + 170;
                rightButtonRect[1] = offsetY + 285;
                rightButtonRect[2] = 68;
                rightButtonRect[3] = 32;
                break;
            case 3:
                leftButtonRect[0] = 0;
                leftButtonRect[1] = BaseCanvas.height - 50;
                leftButtonRect[2] = BaseCanvas.width / 3;
                leftButtonRect[3] = 50;
                rightButtonRect[0] = BaseCanvas.width - BaseCanvas.width / 3;
                rightButtonRect[1] = BaseCanvas.height - 50;
                rightButtonRect[2] = BaseCanvas.width / 3;
                rightButtonRect[3] = 50;
                break;
            default:
                switch (subState) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 3:
                        // Upper and lower parts of the text area, each 240x110, at offsetY + 50
                        // and offsetY + 160. A tap on the upper part sends the scroll-up code, on
                        // the lower part the scroll-down code.
                        optionRectA[0] = offsetX;
                        optionRectA[1] = offsetY + 50;
                        optionRectA[2] = 240;
                        optionRectA[3] = 110;
                        optionRectB[0] = offsetX;
                        optionRectB[1] = offsetY + 160;
                        optionRectB[2] = 240;
                        optionRectB[3] = 110;

                        rightButtonRect[0] = offsetX + 170;
                        rightButtonRect[1] = offsetY + 285;
                        rightButtonRect[2] = 68;
                        rightButtonRect[3] = 32;
                        return;
                    case 4:
                        leftButtonRect[0] = 0;
                        leftButtonRect[1] = BaseCanvas.height - 50;
                        leftButtonRect[2] = BaseCanvas.width / 3;
                        leftButtonRect[3] = 50;
                        rightButtonRect[0] = BaseCanvas.width - BaseCanvas.width / 3;
                        rightButtonRect[1] = BaseCanvas.height - 50;
                        rightButtonRect[2] = BaseCanvas.width / 3;
                        rightButtonRect[3] = 50;
                        return;
                    case 5:
                        optionRectA[0] = offsetX;
                        optionRectA[1] = offsetY + 50;
                        optionRectA[2] = 240;
                        optionRectA[3] = 110;
                        optionRectB[0] = offsetX;
                        optionRectB[1] = offsetY + 160;
                        optionRectB[2] = 240;
                        optionRectB[3] = 110;

                        rightButtonRect[0] = offsetX + 170;
                        rightButtonRect[1] = offsetY + 285;
                        rightButtonRect[2] = 68;
                        rightButtonRect[3] = 32;
                        return;
                    case 6:
                        return;
                    default:
                        // Menu hit areas relative to the window origin. The board spans x 55..185,
                        // y 190..250. The left arrow is x 35..65, the active item x 70..170 and
                        // the right arrow x 175..205, all three at y 255..285. They don't overlap,
                        // so the test order in onPointerPressed doesn't change the result.
                        menuRectA[0] = offsetX + 55;
                        menuRectA[1] = offsetY + 190;
                        menuRectA[2] = 130;
                        menuRectA[3] = 60;
                        menuRectB[0] = offsetX + 35;
                        menuRectB[1] = offsetY + 255;
                        menuRectB[2] = 30;
                        menuRectB[3] = 30;
                        menuRectD[0] = offsetX + 175;
                        menuRectD[1] = offsetY + 255;
                        menuRectD[2] = 30;
                        menuRectD[3] = 30;
                        menuRectC[0] = offsetX + 70;
                        menuRectC[1] = offsetY + 255;
                        menuRectC[2] = 100;
                        menuRectC[3] = 30;
                }
        }
    }

}
