/*
 * Holds a province name, a numeric id and an array of City entries; toString returns the name.
 */
package my.yes.devicemanager.util;

public class SmsPacket {
	public int id = 0;
	public City[] citys = null;
	public String province_name = null;
	
	public int getId() {
		return id;
	}
	/**
	 * Copies non-null entries to the front of a new array of the same length, so [a, null, b]
	 * becomes [a, b, null]; an empty input keeps the previous array.
	 */
	public void setCityData(City[] citys)
	{
		int len = citys.length;
		if(len > 0)
		{
			this.citys = new City[len];
			int i = 0;
			for(int k = 0;k<len;k++)
			{
				if(citys[k]!= null)
				{
					this.citys[i] = citys[k];
					i++;
				}
			}
		}
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setProvinceName(String province_name) {
		this.province_name = province_name;
	}
	
	@Override
	public String toString() 
	{
		return this.province_name;
	}

}
