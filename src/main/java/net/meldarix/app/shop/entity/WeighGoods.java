/*
 * Holds a weighed product's name, code and unit together with three integer settings for weighing
 * and pricing, exposed through plain getters and setters. The integer codes are stored unchecked
 * and start at 0.
 */
package net.meldarix.app.shop.entity;

/**
 * 称重信息实体类
 */

public class WeighGoods {

	private String name = "";// 商品名
	private String code = "";// 商品code
	private String weightCompany = "";// 称重单位
	private int weighType; // 计价方式
	private int priceType;// 净重计价还是毛重计价
	private int priceRound;// 四舍五入还是向上取整

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getWeightCompany() {
		return weightCompany;
	}

	public void setWeightCompany(String weightCompany) {
		this.weightCompany = weightCompany;
	}

	public int getWeighType() {
		return weighType;
	}

	public void setWeighType(int weighType) {
		this.weighType = weighType;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getPriceRound() {
		return priceRound;
	}

	public void setPriceRound(int priceRound) {
		this.priceRound = priceRound;
	}

	/**
	 * String fields are printed inside single quotes and the three ints are printed bare, so an
	 * empty name appears as name=''.
	 */
	@Override
	public String toString() {
		return "WeighGoods{" +
				"name='" + name + '\'' +
				", code='" + code + '\'' +
				", weightCompany='" + weightCompany + '\'' +
				", weighType=" + weighType +
				", priceType=" + priceType +
				", priceRound=" + priceRound +
				'}';
	}
}
