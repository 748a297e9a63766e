package com.garbezo.fichalo.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * These formatters use the device's default time zone and locale.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat DATE_FORMAT_ES = new SimpleDateFormat("dd-MM-yyyy");

    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateFormat DATE_TIME_FORMAT_ES = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Renderiza su valor dado un yyyy-MM-dd cualquier, en caso de no parsearse el valor, retorna el mismo String
     */
    public static String renderStringDate(String stringDate) {
        Date date = null;

        try {
            // Only a leading yyyy-MM-dd is needed; any text after it is ignored by parse.
            date = DATE_FORMAT.parse(stringDate);
        } catch (ParseException e) {
            return stringDate;
        }

        return DATE_FORMAT_ES.format(date);
    }

    /**
     * Renderiza su valor dado un yyyy-MM-dd HH:mm:ss cualquier, en caso de no parsearse el valor, retorna el mismo String
     */
    public static String renderStringDateTime(String stringDate) {
        Date date = null;

        try {
            date = DATE_TIME_FORMAT.parse(stringDate);
        } catch (ParseException e) {
            return stringDate;
        }

        return DATE_TIME_FORMAT_ES.format(date);
    }

    /**
     * Devuelve la fecha actual según el tipo de dato date
     */
    public static String getCurrentDate() {
        // Uses the same yyyy-MM-dd layout that renderStringDate accepts.
        return DATE_FORMAT.format(new Date());
    }

    /**
     * Devuelve la fecha actual con hora según el tipo de dato date
     */
    public static String getCurrentDateTime() {
        return DATE_TIME_FORMAT.format(new Date());
    }

    /**
     * Devuelve la fecha actual más la duración dada en días
     */
    public static String getExpirationDate(int duration) {
        Date currentDate = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        // Adds calendar days, rolling over months and years; zero gives today and a negative value
        // a past date.
        c.add(Calendar.DATE, duration);
        currentDate = c.getTime();

        // Only the date is kept, so the time of day is dropped.
        return DATE_FORMAT.format(currentDate);
    }
}
