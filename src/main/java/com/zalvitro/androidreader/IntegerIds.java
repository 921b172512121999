package com.zalvitro.androidreader;

public abstract class IntegerIds
{
    public static int dimension;

    static
    {
        dimension = 2131230833;
    }
}
