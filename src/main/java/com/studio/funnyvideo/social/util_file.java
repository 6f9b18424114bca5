/*
 * Copies a list into another while inserting a VideoModel(1) entry at a fixed spacing set by
 * AppConfigFile.Native_call.
 */
package com.studio.funnyvideo.social;

import com.studio.funnyvideo.social.adapter.VideoModel;

import java.util.List;

public class util_file {


    /**
     * List size at which the first inserted entry goes in.
     */
    private static final int Native_Start=AppConfigFile.Native_call-1;

    public static void Ads_Added(List<VideoModel> arrayList,List<VideoModel> New_arrayList)
    {
        for(int i=0;i<arrayList.size();i++)
        {
            New_arrayList.add(arrayList.get(i));
            // With Native_call 4, Native_Start is 3: inserts happen when the list reaches sizes 3,
            // 7 and 11, so those entries sit at indexes 3, 7 and 11.
            if (New_arrayList.size()==Native_Start){
                New_arrayList.add(new VideoModel(1));
            }
            else if (New_arrayList.size()>Native_Start){
                if ((New_arrayList.size()-Native_Start) % AppConfigFile.Native_call == 0) {
                    New_arrayList.add(new VideoModel(1));
                }

            }
        }

    }

}
