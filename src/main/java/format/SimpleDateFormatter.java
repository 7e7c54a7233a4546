/*
 * Mirrors part of the SimpleDateFormat API. The constructor discards its pattern and locale and
 * only prints a trace line, and instances hold no fields, so every object behaves the same.
 */
package format;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for SimpleDateFormat whose methods only log or throw.
 */
public class SimpleDateFormatter
{
    public SimpleDateFormatter(String pattern, Locale locale)
    {
        System.out.println("SimpleDateFormat constructor");
    }

    public String format(Date date)
    {
        throw new RuntimeException("SimpleDateFormat::format is not implemented");
    }

    public Date parse(String s)
    {
        throw new RuntimeException("SimpleDateFormat::parse is not implemented");
    }

    public void setTimeZone(TimeZone timezone)
    {
        throw new RuntimeException("SimpleDateFormat::setTimeZone is not implemented");
    }

    /**
     * Object.clone is protected; this override widens it to public and never reaches super.clone.
     */
    @Override
    public Object clone()
    {
        throw new RuntimeException("SimpleDateFormat::clone is not implemented");
    }
}
