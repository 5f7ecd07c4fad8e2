/*
 * Bundles a recommended item's fields as public mutable members; score and thumbnail id are
 * strings here, unlike the other models.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;

public class RecommendObject implements Serializable {

	private static final long serialVersionUID = 2106318789226782834L;

    public int id ;  
    public String name;
    public int type;
    public int collect_num;
    public int to_num;
    public String score;
    public String thumb_file_id;
    public String thumb_file_md5;
    
}
