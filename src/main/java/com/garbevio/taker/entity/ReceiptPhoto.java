/*
 * Holds one receipt photo as a database row: the local file it came from, its upload state, and
 * the card and transaction fields read from it. The framework maps the @SPColumn fields to columns
 * and uses devicePhotoId as the key, and SQL elsewhere queries the table as ReceiptPhoto.
 * SPJsonUtil fills an instance from server JSON by field name, converting each value to the
 * field's type. The analysis screens group rows by issuerBankId and cardNum4 and order them by
 * transactionDatetime, newest first.
 */
package com.garbevio.taker.entity;

import com.garbevio.framework.db.annotation.SPColumn;
import com.garbevio.framework.db.annotation.SPPrimaryKey;

import java.io.Serializable;

/**
 * 小票照片。Serializable because AnalysisFragment passes it as an Intent extra to AnalysisActivity.
 * Update writes only the non-null fields, so a server result without the photo's name, path, take
 * date or upload date keeps them; amount and isHavePoint are primitives and always written.
 */
public class ReceiptPhoto implements Serializable {
	/**
	 * A fixed serialVersionUID makes the serialized form independent of the default computed from
	 * the class, so a copy written before a field change can still be read back.
	 */
	private static final long serialVersionUID = 5830641927718306553L;

	/**服务器端ID**/
	@SPColumn
	private Integer _id;
	/**账户ID**/
	@SPColumn
	private Integer accountId;
	/**
	 * 本地照片ID. Assigned on insert; the list's delete menu, the upload and push messages name it.
	 */
	@SPPrimaryKey
	private Integer devicePhotoId;
	/**照片文件名**/
	@SPColumn
	private String devicePhotoName;
	/**照片相对路径，以/开头，接在PhotoUtil.file_str之后**/
	@SPColumn
	private String devicePhotoPath;
	/**拍摄日期 yyyyMMdd**/
	@SPColumn
	private String takeDate;
	/**拍摄地点**/
	@SPColumn
	private String location;
	/**服务器上的照片地址**/
	@SPColumn
	private String photoUrl;
	/**上传时间**/
	@SPColumn
	private Long uploadDate;
	/**是否已上传 0:否 1:是**/
	@SPColumn
	private Integer isUpload;
	/**处理状态 0:未处理 1:已处理 2:无法识别**/
	@SPColumn
	private Integer isDeal;
	/**处理结果的更新时间**/
	@SPColumn
	private Long dealDatetime;
	/**卡号后4位**/
	@SPColumn
	private String cardNum4;
	/**卡号前6位**/
	@SPColumn
	private String cardNum6;
	/**金额，单位为分**/
	@SPColumn
	private long amount;
	/**商户类别码**/
	@SPColumn
	private String MCC;
	/**发卡行ID**/
	@SPColumn
	private Integer issuerBankId;
	/**发卡行名称**/
	@SPColumn
	private String issuerBankName;
	/**商户名称**/
	@SPColumn
	private String shopName;
	/**币种**/
	@SPColumn
	private String currencyName;
	/**交易时间戳**/
	@SPColumn
	private Long transactionDatetime;
	/**交易日期 yyyy年MM月**/
	@SPColumn
	private String transactionDate;
	/**交易类型 1:消费 2:预授权 3:预授权完成 4:撤销 5:未知**/
	@SPColumn
	private Integer transactionType;
	/**是否有积分 1:有 2:无**/
	@SPColumn
	private int isHavePoint;

	/**
	 * Server-side id, null until the server has supplied one; JSON that sends "_id" as the string
	 * "12" still lands here as the Integer 12.
	 */
	public Integer get_id() {
		return _id;
	}
	public void set_id(Integer _id) {
		this._id = _id;
	}
	public Integer getAccountId() {
		return accountId;
	}
	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
	/**
	 * The primary key is what update matches on: a fresh object with only this key and shopName
	 * set changes that one column and leaves the null fields' columns as they were.
	 */
	public Integer getDevicePhotoId() {
		return devicePhotoId;
	}
	public void setDevicePhotoId(Integer devicePhotoId) {
		this.devicePhotoId = devicePhotoId;
	}
	public String getDevicePhotoName() {
		return devicePhotoName;
	}
	public void setDevicePhotoName(String devicePhotoName) {
		this.devicePhotoName = devicePhotoName;
	}
	public String getDevicePhotoPath() {
		return devicePhotoPath;
	}
	public void setDevicePhotoPath(String devicePhotoPath) {
		this.devicePhotoPath = devicePhotoPath;
	}
	public String getTakeDate() {
		return takeDate;
	}
	public void setTakeDate(String takeDate) {
		this.takeDate = takeDate;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public Long getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(Long uploadDate) {
		this.uploadDate = uploadDate;
	}
	public Integer getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(Integer isUpload) {
		this.isUpload = isUpload;
	}
	public Integer getIsDeal() {
		return isDeal;
	}
	public void setIsDeal(Integer isDeal) {
		this.isDeal = isDeal;
	}
	public Long getDealDatetime() {
		return dealDatetime;
	}
	public void setDealDatetime(Long dealDatetime) {
		this.dealDatetime = dealDatetime;
	}
	/**
	 * Together with issuerBankId this forms one analysis card, and an empty value still makes a
	 * card of its own, shown with a blank number.
	 */
	public String getCardNum4() {
		return cardNum4;
	}
	public void setCardNum4(String cardNum4) {
		this.cardNum4 = cardNum4;
	}
	public String getCardNum6() {
		return cardNum6;
	}
	public void setCardNum6(String cardNum6) {
		this.cardNum6 = cardNum6;
	}
	/**
	 * Held in cents and divided by 100 for display, so 1000 + 2550 shows as 35.5. As a primitive
	 * it reads 0, never null, when no amount was set.
	 */
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}
	public String getMCC() {
		return MCC;
	}
	public void setMCC(String MCC) {
		this.MCC = MCC;
	}
	public Integer getIssuerBankId() {
		return issuerBankId;
	}
	public void setIssuerBankId(Integer issuerBankId) {
		this.issuerBankId = issuerBankId;
	}
	public String getIssuerBankName() {
		return issuerBankName;
	}
	public void setIssuerBankName(String issuerBankName) {
		this.issuerBankName = issuerBankName;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getCurrencyName() {
		return currencyName;
	}
	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}
	/**
	 * Sorting key for the cards on the analysis page: rows with later timestamps come first.
	 */
	public Long getTransactionDatetime() {
		return transactionDatetime;
	}
	public void setTransactionDatetime(Long transactionDatetime) {
		this.transactionDatetime = transactionDatetime;
	}
	/**
	 * The card detail groups its rows by this month label and totals each currency separately
	 * within a group.
	 */
	public String getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
	public Integer getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(Integer transactionType) {
		this.transactionType = transactionType;
	}
	/**
	 * A primitive, so a row that never set it reads 0.
	 */
	public int getIsHavePoint() {
		return isHavePoint;
	}
	public void setIsHavePoint(int isHavePoint) {
		this.isHavePoint = isHavePoint;
	}

}
