/*
 * Maps the web service's reply for a booking code to payment, train and passenger data, with the
 * nested Passenger class for each traveller. Gson fills the fields through their names, and the
 * getters only hand the values back; nothing here checks or converts them.
 */
package com.elraria.sepoor.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One booking as the web service returns it for a booking code. The keys match the field names.
 */
public class Ticket {
  @Expose
  private String paymentStatus;
  /**
   * Kept as the string the service sends, not as a number.
   */
  @Expose
  private String paymentTotal;
  @Expose
  private String trainName;
  @Expose
  private String trainClass;
  @Expose
  private String trainFrom;
  @Expose
  private String trainTo;
  @Expose
  private String trainDeparture;
  @Expose
  private String trainArrival;
  /**
   * Gson leaves this null when the key is absent.
   */
  @Expose
  private List<Passenger> passengerList;

  public String getPaymentStatus() {
    return paymentStatus;
  }

  public String getPaymentTotal() {
    return paymentTotal;
  }

  public String getTrainName() {
    return trainName;
  }

  public String getTrainClass() {
    return trainClass;
  }

  public String getTrainFrom() {
    return trainFrom;
  }

  public String getTrainTo() {
    return trainTo;
  }

  public String getTrainDeparture() {
    return trainDeparture;
  }

  public String getTrainArrival() {
    return trainArrival;
  }

  /**
   * Null when the reply has no passenger list, so callers must check before adapting it.
   */
  public List<Passenger> getPassengerList() {
    return passengerList;
  }

  /**
   * One traveller on the booking.
   */
  public static class Passenger {
    @Expose
    private String name;
    @Expose
    private String identity;
    @Expose
    private String type;
    /**
     * Unlike the booking's camel-case fields, the passenger keys use underscores, and the field
     * names follow them.
     */
    @Expose
    private String seat_number;
    @Expose
    private String ticket_number;

    public String getName() {
      return name;
    }

    public String getIdentity() {
      return identity;
    }

    public String getType() {
      return type;
    }

    /**
     * PassengerAdapter shows this in the seat column.
     */
    public String getSeat_number() {
      return seat_number;
    }

    public String getTicket_number() {
      return ticket_number;
    }
  }
}
