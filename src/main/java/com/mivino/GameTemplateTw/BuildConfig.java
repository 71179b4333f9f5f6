package com.mivino.GameTemplateTw;

/**
 * @ClassName: BuildConfig
 */
public final class BuildConfig
{

    public final static boolean DEBUG = false;

}
