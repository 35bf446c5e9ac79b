/*
 * Groups shared string constants into nested holders: city identifiers, plus action names that
 * mark which kind of data was updated, with one beacon action.
 */
package ru.lanleza.Util;

/**
 * Общие константы
 */

public class Consts {

    // Константы городов
    public class Cities {
        /**
         * City identifiers are kept as strings.
         */
        public static final String MOSCOW = "18";
        public static final String SPB = "20";
    }

    public class UpdatedActions {
        /**
         * Each value has the ru.lanleza prefix and is distinct, so one string names one kind of
         * update.
         */
        public static final String EVENTS = "ru.lanleza.ACTION_EVENTS_UPDATED";
        public static final String MAINSTAGE = "ru.lanleza.ACTION_MAINSTAGE_UPDATED";
        public static final String QUOTES = "ru.lanleza.ACTION_QUOTES_UPDATED";
        public static final String LECTURES = "ru.lanleza.ACTION_LECTURES_UPDATED";
        public static final String PARTNERS = "ru.lanleza.ACTION_PARTNERS_UPDATED";
        public static final String FAQ = "ru.lanleza.ACTION_FAQ_UPDATED";
        public static final String BEACON = "ru.lanleza.ACTION_BEACON";
        public static final String PICNIC = "ru.lanleza.ACTION_PICNIC_UPDATED";
    }
}
