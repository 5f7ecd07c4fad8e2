/*
 * Serializable search hit that describes a point by id, type, name, type label and its parent's
 * id, type and name, optionally with a ComplexObject. It can be built from field values or parsed
 * from a '|||'-delimited string, and getDataString writes the fields back out with that separator.
 * Display getters shorten long names and parent descriptions for list rows.
 */
package com.alnora.yndl.total.model;

import com.alnora.yndl.data.ComplexObject;

import java.io.Serializable;

public class SearchResultObject implements Serializable
{
	
	private static final long serialVersionUID = -4741767417949664186L;

	// 返回点的id和type
	private int id;
	private int type;
	
	// 点的名字
	private String name ;
	private String typeName ;
	
	// 点Parent的id, type，以及name
	private int parent_id ;
	private int parent_type ;
	private String parentName ;
	
	private ComplexObject complex = null;
	
	String strSeparator = "|||" ;
	/**
	 * The regex form of the separator: split treats its argument as a regular expression, so each
	 * pipe must be escaped.
	 */
	String strSpliter = "\\|\\|\\|" ;

	public SearchResultObject( int type, int id, String pName, String typeName, int parent_id, int parent_type,  String parentName )
	{
		// Defaults are set first and then overwritten; a null name becomes an empty string, while
		// typeName and parentName are stored as given.
		this.id = -1;
		this.type = -1;
		this.name = "";
		this.typeName = "";
		this.parent_id = -1;
		this.parent_type = -1;
		this.parentName = "";
		this.complex = null;
		
		
		this.type = type;
		this.id = id;
		if( pName == null )
			this.name = "";
		else
			this.name = pName ;
		
		this.typeName = typeName;
		
		this.parent_id = parent_id;
		this.parent_type = parent_type;
		this.parentName = parentName;
	}

	public SearchResultObject( String strSearchResultObject )
	{
		this.id = -1;
		this.type = -1;
		this.name = "";
		this.typeName = "";
		this.parent_id = -1;
		this.parent_type = -1;
		this.parentName = "";
		this.complex = null;
		
		String str[] = strSearchResultObject.split( strSpliter );
		// Fewer than six fields leaves every value at its default; non-numeric text in a numeric
		// field makes parseInt throw NumberFormatException.
		if( str.length >= 6 )
		{
			id = Integer.parseInt( str[0] );
			type = Integer.parseInt( str[1] );
			if( str[2] != null )
				name = str[2].trim();
			
			parent_id = Integer.parseInt( str[3] );
			parent_type = Integer.parseInt( str[4] );
			parentName = str[5];
			// With eleven or more fields, a ComplexObject is built with field 6 as the selected
			// value, field 8 as the day and field 9 as the address.
			if( str.length >= 11 )
			{
				int selected = Integer.parseInt( str[6] );
				String address = str[9] ;
				String day = str[8] ;
				complex = new ComplexObject( id, type, selected, 0,0, name, "", address, day, "" ,0);
			}
		}
	}
	
	
	public int getType()
	{
		return this.type;
	}
	
	public int getId()
	{
		return this.id ;
	}
	
	public String getName()
	{
		if( this.name == null )
			this.name = "" ;
		
		// Names longer than 15 characters are cut: a 20-character name becomes its first 15
		// characters plus '..'.
		if( this.name.length() > 15 )
			return this.name.substring(0, 15 ) + ".." ;
		else
			return this.name ;
	}
	
	public String getKeyString()
	{
		if( this.name == null )
			this.name = "" ;
		
		return this.name ;
	}
	
	public String getParentDesc()
	{
		String strParentDesc = this.parentName + this.typeName ;
		// Shortens only when the combined text exceeds 10 characters and parentName exceeds 6. For
		// example, a parentName of 8 characters and a typeName of 4 give the first 6 parent
		// characters, '..', then typeName.
		if( strParentDesc.length() > 10 && this.parentName.length() > 6 ) 
		{
			strParentDesc = this.parentName.substring(0, 6 ) + ".." + this.typeName;
			return strParentDesc;
		}
		
		return strParentDesc;
	}
	
		
	public String getTypeName()
	{
		return this.typeName ;
	}
	
	public int getParent_id()
	{
		return this.parent_id;
	}
	
	public int getParent_type()
	{
		return this.parent_type ;
	}
	
	public String getParentName()
	{
		return this.parentName ;
	}
	
	public ComplexObject getComplex()
	{
		return complex ;
	}
	
	public void setComplex( ComplexObject pComplex )
	{
		this.complex = pComplex ;
	}
	
	public String getDataString()
	{
		String strData = "" ;
		
		strData += id ; strData += strSeparator ;
		strData += type ; strData += strSeparator ;
		strData += name ; strData += strSeparator ;
		strData += typeName ; strData += strSeparator ;
		strData += parent_id ; strData += strSeparator ;
		strData += parent_type ; strData += strSeparator ;
		strData += parentName ; strData += strSeparator ;
		// The last field is the complex's own data string, or the single letter 'e' when there is
		// no complex.
		if( complex != null )
		{
			String strComplexDataString = complex.getDataString();
			strData += strComplexDataString ;
		}
		else
		{
			strData += "e";
		}
		
		return strData;
	}
	public String strPrintString()
	{
		String str = "" ;
		str += "id=" + id + "\r\n" ;
		str += "type=" + type + "\r\n" ;
		str += "name=" + name + "\r\n" ;
		str += "typeName=" + typeName + "\r\n" ;
		str += "parent_id=" + parent_id + "\r\n" ;
		str += "parent_type=" + parent_type + "\r\n" ;
		str += "parentName=" + parentName + "\r\n" ;
		if( complex != null )
		{
			String strComplexDataString = complex.strPrintString();
			str += "complex=" + strComplexDataString + "\r\n" ;
		}
		else
		{
			str += "complex=" + "e" + "\r\n";
		}
		return str;
	}


}
