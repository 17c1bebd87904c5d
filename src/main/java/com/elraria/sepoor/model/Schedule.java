package com.elraria.sepoor.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One train on a route, parsed by Gson with field names as the JSON keys.
 */
public class Schedule {
  @Expose
  private String nama_kereta;
  @Expose
  private String nomor_kereta;
  /**
   * Departure and arrival are kept as raw strings with no parsing here.
   */
  @Expose
  private String waktu_berangkat;
  @Expose
  private String waktu_sampai;
  /**
   * This holds the fare options as Price objects. Gson leaves it null when the key is absent, so
   * callers should check before iterating.
   */
  @Expose
  private List<Price> harga;

  /**
   * @return The nama_kereta
   */
  public String getNama_kereta() {
    return nama_kereta;
  }

  /**
   * @param nama_kereta The nama_kereta
   */
  public void setNama_kereta(String nama_kereta) {
    this.nama_kereta = nama_kereta;
  }

  /**
   * @return The nomor_kereta
   */
  public String getNomor_kereta() {
    return nomor_kereta;
  }

  /**
   * @param nomor_kereta The nomor_kereta
   */
  public void setNomor_kereta(String nomor_kereta) {
    this.nomor_kereta = nomor_kereta;
  }

  /**
   * @return The waktu_berangkat
   */
  public String getWaktu_berangkat() {
    return waktu_berangkat;
  }

  /**
   * @param waktu_berangkat The waktu_berangkat
   */
  public void setWaktu_berangkat(String waktu_berangkat) {
    this.waktu_berangkat = waktu_berangkat;
  }

  /**
   * @return The waktu_sampai
   */
  public String getWaktu_sampai() {
    return waktu_sampai;
  }

  /**
   * @param waktu_sampai The waktu_sampai
   */
  public void setWaktu_sampai(String waktu_sampai) {
    this.waktu_sampai = waktu_sampai;
  }

  /**
   * @return The harga
   */
  public List<Price> getHarga() {
    return harga;
  }

  /**
   * @param harga The harga
   */
  public void setHarga(List<Price> harga) {
    this.harga = harga;
  }
}
