/*
 * getInstance hands out one shared DateFormatter after printing a trace line, and it ignores both
 * the style and the locale arguments. setLenient likewise only prints, because the class keeps no
 * state.
 */
package format;

import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for DateFormat whose methods only log or throw.
 */
public class DateFormatter {
    private static final DateFormatter instance = new DateFormatter();

    public static DateFormatter getInstance(int dateStyle, Locale locale)
    {
        System.out.println("DateFormat::getDateInstance");
        return instance;
    }


    public void setLenient(boolean lenient)
    {
        System.out.println("DateFormat::setLenient");
    }

    public Date parse(String s)
    {
        throw new RuntimeException("DateFormat::parse1 is not implemented");
    }
}
