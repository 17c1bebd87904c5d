package com.elraria.sepoor.model;

import com.google.gson.annotations.Expose;

/**
 * One fare option of a schedule. The keys match the field names.
 */
public class Price {
  @Expose
  private String kelas;
  @Expose
  private String mata_uang;
  /**
   * The price stays a string and is paired with mata_uang.
   */
  @Expose
  private String harga;
  /**
   * This is the only numeric field. A missing key leaves it 0, and a non-numeric JSON value makes
   * Gson fail to parse.
   */
  @Expose
  private int tersedia;
  @Expose
  private Detail detail;

  /**
   * @return The kelas
   */
  public String getKelas() {
    return kelas;
  }

  /**
   * @param kelas The kelas
   */
  public void setKelas(String kelas) {
    this.kelas = kelas;
  }

  /**
   * @return The mata_uang
   */
  public String getMata_uang() {
    return mata_uang;
  }

  /**
   * @param mata_uang The mata_uang
   */
  public void setMata_uang(String mata_uang) {
    this.mata_uang = mata_uang;
  }

  /**
   * @return The harga
   */
  public String getHarga() {
    return harga;
  }

  /**
   * @param harga The harga
   */
  public void setHarga(String harga) {
    this.harga = harga;
  }

  /**
   * @return The tersedia
   */
  public int getTersedia() {
    return tersedia;
  }

  /**
   * @param tersedia The tersedia
   */
  public void setTersedia(int tersedia) {
    this.tersedia = tersedia;
  }

  /**
   * @return The detail
   */
  public Detail getDetail() {
    return detail;
  }

  /**
   * @param detail The detail
   */
  public void setDetail(Detail detail) {
    this.detail = detail;
  }
}
