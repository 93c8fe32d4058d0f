/*
 * Bank row stored through the SP database annotations and carried between screens as Serializable.
 * AnalysisFragment looks a bank up by bank_id, shows its name and white logo, turns
 * background_color into a hex colour, and matches receipts by bank name when summing. The other
 * columns are only held here and printed by toString.
 */
package com.garbevio.taker.entity;

import com.garbevio.framework.db.annotation.SPColumn;
import com.garbevio.framework.db.annotation.SPPrimaryKey;

import java.io.Serializable;

public class Bank implements Serializable {
	/**
	 * A fixed value, so serialized Banks stay readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = -7129450313822961042L;

	/**
	 * Key column; AnalysisFragment queries it as bank_id= followed by a receipt's issuerBankId,
	 * and only ids above 0 reach that query.
	 */
	@SPPrimaryKey
	private Integer bank_id;
	/**
	 * Matched against issuerBankName on receipts when AnalysisFragment sums amounts, with single
	 * quotes doubled first, so it must equal the name stored on the receipts.
	 */
	@SPColumn
	private String bank_name;
	
	/**小logo**/
	@SPColumn
	private String small_logo;
	/**大logo**/
	@SPColumn
	private String big_logo;
	/**白色logo，用于分析页面**/
	@SPColumn
	private String white_logo;
	/**背景色**/
	@SPColumn
	private Integer background_color;
	/**有效标识**/
	@SPColumn
	private Integer flag;
	/**是否发卡行**/
	@SPColumn
	private Integer creditcard_issue;
	/**转账卡范围**/
	@SPColumn
	private Integer bankcard_scope;
	/**附属信用卡范围**/
	@SPColumn
	private Integer creditcard_scope;
	/**插卡标识**/
	@SPColumn
	private Integer cardbox_flag;
	/**申请查询标识**/
	@SPColumn
	private Integer applyquery_flag;
	/**卡前缀**/
	@SPColumn
	private String prefix_card_no;
	/**排序标识**/
	@SPColumn
	private Integer sort_no;
	
	
	
	/**
	 * Boxed Integer, so an unset id is null rather than 0.
	 */
	public Integer getBank_id() {
		return bank_id;
	}
	public void setBank_id(Integer bank_id) {
		this.bank_id = bank_id;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public String getSmall_logo() {
		return small_logo;
	}
	public void setSmall_logo(String small_logo) {
		this.small_logo = small_logo;
	}
	public String getBig_logo() {
		return big_logo;
	}
	public void setBig_logo(String big_logo) {
		this.big_logo = big_logo;
	}
	/**
	 * The white logo is the one AnalysisFragment hands to each card view.
	 */
	public String getWhite_logo() {
		return white_logo;
	}
	public void setWhite_logo(String white_logo) {
		this.white_logo = white_logo;
	}
	public Integer getFlag() {
		return flag;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	
	public Integer getCreditcard_issue() {
		return creditcard_issue;
	}
	public void setCreditcard_issue(Integer creditcard_issue) {
		this.creditcard_issue = creditcard_issue;
	}
	public Integer getBankcard_scope() {
		return bankcard_scope;
	}
	public void setBankcard_scope(Integer bankcard_scope) {
		this.bankcard_scope = bankcard_scope;
	}
	public Integer getCreditcard_scope() {
		return creditcard_scope;
	}
	public void setCreditcard_scope(Integer creditcard_scope) {
		this.creditcard_scope = creditcard_scope;
	}
	public Integer getApplyquery_flag() {
		return applyquery_flag;
	}
	public void setApplyquery_flag(Integer applyquery_flag) {
		this.applyquery_flag = applyquery_flag;
	}
	public String getPrefix_card_no() {
		return prefix_card_no;
	}
	public void setPrefix_card_no(String prefix_card_no) {
		this.prefix_card_no = prefix_card_no;
	}
	public Integer getSort_no() {
		return sort_no;
	}
	public void setSort_no(Integer sort_no) {
		this.sort_no = sort_no;
	}
	
	
	
	
	public Integer getCardbox_flag() {
		return cardbox_flag;
	}
	public void setCardbox_flag(Integer cardbox_flag) {
		this.cardbox_flag = cardbox_flag;
	}
	/**
	 * Lists all fourteen fields in declaration order.
	 */
	@Override
	public String toString() {
		return "Bank [bank_id=" + bank_id + ", bank_name=" + bank_name
				+ ", small_logo=" + small_logo + ", big_logo=" + big_logo
				+ ", white_logo=" + white_logo + ", background_color="
				+ background_color + ", flag=" + flag + ", creditcard_issue="
				+ creditcard_issue + ", bankcard_scope=" + bankcard_scope
				+ ", creditcard_scope=" + creditcard_scope + ", cardbox_flag="
				+ cardbox_flag + ", applyquery_flag=" + applyquery_flag
				+ ", prefix_card_no=" + prefix_card_no + ", sort_no=" + sort_no
				+ "]";
	}
	/**
	 * Read as a plain RGB int: AnalysisFragment uses it only when above 0, writes it in hex and
	 * left-pads to six digits, so 0xA0E9 becomes "#00a0e9"; a value of 0 or below keeps the
	 * default grey.
	 */
	public Integer getBackground_color() {
		return background_color;
	}
	public void setBackground_color(Integer background_color) {
		this.background_color = background_color;
	}
	
}
