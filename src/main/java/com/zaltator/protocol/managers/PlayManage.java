/*
 * Holds one lazily created shared instance; later getInstance calls return that same object
 * whatever context they pass.
 */
package com.zaltator.protocol.managers;

import android.content.Context;

public class PlayManage {

    private static PlayManage playManage=null;

    private Context mContext;

    private PlayManage(Context context)
    {
    }

    public static PlayManage getInstance(Context context)
    {
        if(playManage==null)
            playManage=new PlayManage(context);
        return playManage;
    }

}
