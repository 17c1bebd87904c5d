package com.elraria.sepoor.model;

import com.google.gson.annotations.Expose;

public class Detail {
  @Expose
  private String tanggal;
  @Expose
  private String origination;
  @Expose
  private String destination;
  /**
   * The passenger counts are kept as strings as received and must be parsed before any arithmetic.
   */
  @Expose
  private String adult;
  @Expose
  private String children;
  @Expose
  private String infant;
  @Expose
  private String train_no;
  @Expose
  private String train_name;
  /**
   * Departure and arrival each keep date and time in separate strings, so both are needed to form
   * one moment.
   */
  @Expose
  private String train_dep_date;
  @Expose
  private String train_dep_time;
  @Expose
  private String train_arv_date;
  @Expose
  private String train_arv_time;
  @Expose
  private String fare_class;
  @Expose
  private String fare_subclass;
  /**
   * Fares per passenger type are strings, not numbers, and may hold any text the source sends.
   */
  @Expose
  private String fare_adult;
  @Expose
  private String fare_children;
  @Expose
  private String fare_infant;
  @Expose
  private String ticket_seat;
  @Expose
  private String booking;

  /**
   * @return The tanggal
   */
  public String getTanggal() {
    return tanggal;
  }

  /**
   * @param tanggal The tanggal
   */
  public void setTanggal(String tanggal) {
    this.tanggal = tanggal;
  }

  /**
   * @return The origination
   */
  public String getOrigination() {
    return origination;
  }

  /**
   * @param origination The origination
   */
  public void setOrigination(String origination) {
    this.origination = origination;
  }

  /**
   * @return The destination
   */
  public String getDestination() {
    return destination;
  }

  /**
   * @param destination The destination
   */
  public void setDestination(String destination) {
    this.destination = destination;
  }

  /**
   * @return The adult
   */
  public String getAdult() {
    return adult;
  }

  /**
   * @param adult The adult
   */
  public void setAdult(String adult) {
    this.adult = adult;
  }

  /**
   * @return The children
   */
  public String getChildren() {
    return children;
  }

  /**
   * @param children The children
   */
  public void setChildren(String children) {
    this.children = children;
  }

  /**
   * @return The infant
   */
  public String getInfant() {
    return infant;
  }

  /**
   * @param infant The infant
   */
  public void setInfant(String infant) {
    this.infant = infant;
  }

  /**
   * @return The train_no
   */
  public String getTrain_no() {
    return train_no;
  }

  /**
   * @param train_no The train_no
   */
  public void setTrain_no(String train_no) {
    this.train_no = train_no;
  }

  /**
   * @return The train_name
   */
  public String getTrain_name() {
    return train_name;
  }

  /**
   * @param train_name The train_name
   */
  public void setTrain_name(String train_name) {
    this.train_name = train_name;
  }

  /**
   * @return The train_dep_date
   */
  public String getTrain_dep_date() {
    return train_dep_date;
  }

  /**
   * @param train_dep_date The train_dep_date
   */
  public void setTrain_dep_date(String train_dep_date) {
    this.train_dep_date = train_dep_date;
  }

  /**
   * @return The train_dep_time
   */
  public String getTrain_dep_time() {
    return train_dep_time;
  }

  /**
   * @param train_dep_time The train_dep_time
   */
  public void setTrain_dep_time(String train_dep_time) {
    this.train_dep_time = train_dep_time;
  }

  /**
   * @return The train_arv_date
   */
  public String getTrain_arv_date() {
    return train_arv_date;
  }

  /**
   * @param train_arv_date The train_arv_date
   */
  public void setTrain_arv_date(String train_arv_date) {
    this.train_arv_date = train_arv_date;
  }

  /**
   * @return The train_arv_time
   */
  public String getTrain_arv_time() {
    return train_arv_time;
  }

  /**
   * @param train_arv_time The train_arv_time
   */
  public void setTrain_arv_time(String train_arv_time) {
    this.train_arv_time = train_arv_time;
  }

  /**
   * @return The fare_class
   */
  public String getFare_class() {
    return fare_class;
  }

  /**
   * @param fare_class The fare_class
   */
  public void setFare_class(String fare_class) {
    this.fare_class = fare_class;
  }

  /**
   * @return The fare_subclass
   */
  public String getFare_subclass() {
    return fare_subclass;
  }

  /**
   * @param fare_subclass The fare_subclass
   */
  public void setFare_subclass(String fare_subclass) {
    this.fare_subclass = fare_subclass;
  }

  /**
   * @return The fare_adult
   */
  public String getFare_adult() {
    return fare_adult;
  }

  /**
   * @param fare_adult The fare_adult
   */
  public void setFare_adult(String fare_adult) {
    this.fare_adult = fare_adult;
  }

  /**
   * @return The fare_children
   */
  public String getFare_children() {
    return fare_children;
  }

  /**
   * @param fare_children The fare_children
   */
  public void setFare_children(String fare_children) {
    this.fare_children = fare_children;
  }

  /**
   * @return The fare_infant
   */
  public String getFare_infant() {
    return fare_infant;
  }

  /**
   * @param fare_infant The fare_infant
   */
  public void setFare_infant(String fare_infant) {
    this.fare_infant = fare_infant;
  }

  /**
   * @return The ticket_seat
   */
  public String getTicket_seat() {
    return ticket_seat;
  }

  /**
   * @param ticket_seat The ticket_seat
   */
  public void setTicket_seat(String ticket_seat) {
    this.ticket_seat = ticket_seat;
  }

  /**
   * @return The booking
   */
  public String getBooking() {
    return booking;
  }

  /**
   * @param booking The booking
   */
  public void setBooking(String booking) {
    this.booking = booking;
  }
}
