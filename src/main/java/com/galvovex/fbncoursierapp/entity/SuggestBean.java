package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;

/**用户反馈
 */
public class SuggestBean implements Serializable{

    /**
     * returnCode : 1
     * returnMsg : success
     * data : true
     */

    public int returnCode;
    public String returnMsg;
    /**
     * The sample data true is kept as text, so compare it with "true".
     */
    public String data;

  
}
