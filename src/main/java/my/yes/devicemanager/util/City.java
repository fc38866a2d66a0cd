/*
 * Plain holder for one city's code, name, id and a set of string fields; toString returns
 * city_name, so anything that displays the object by toString shows the name.
 */
package my.yes.devicemanager.util;

public class City {
	
	public City()
	{
	}
	
	public String city_code = null;
	public String city_name = null;
	public int id = 0;
	
	public String sim_dg = null;
	public String sim_ll = null;
	public String sim_qq = null;
	public String sim_sz = null;
	public String sim_qt = null;
	public String e_surfing = null;
	public String wo = null;
	
	@Override
	public String toString()
	{
		return city_name;
	}

}
