/*
 * Carries one KYC record as mutable fields, each with a plain getter and setter and no checks.
 * kyc_data_handler fills and returns these objects, MainActivity copies every field into Intent
 * extras, and the list adapter shows them as rows.
 */
package com.torletix.kyccapture;

/**
 * One captured KYC record as stored by kyc_data_handler; the picture is Base64 PNG text.
 */
public class kyc_model {

    /**
     * Row id from the store; a model that is built but not yet stored keeps the default 0, and the
     * tests read the real value back from getAllKYCS before passing it to getKYC.
     */
    private int _id;
    private String _title;
    private String _firstName;
    private String _lastName;
    /**
     * The register and edit screens refuse an email another record already has, and
     * check_email_exists looks a record up by this value.
     */
    private String _email;
    private String _phoneNumber;
    private String _address;
    /**
     * Stored as the text of the chosen spinner item; the register test picks position 2 and reads
     * back "Female".
     */
    private String _gender;
    private String _nationality;
    /**
     * Also the item text, not a spinner position, so the edit screen selects the item whose text
     * matches, e.g. "Water Bill".
     */
    private String _utilityBill;
    private String _customerID;
    private String _nameOnCard;
    /**
     * Produced by kyc_utility.bitmapToString and turned back into an image by stringToBitmap.
     */
    private String _picture;

    public int getID() {
        return this._id;
    }

    public void setID(int id) {
        this._id = id;
    }

    public String getTitle() {
        return this._title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getFirstName() {
        return this._firstName;
    }

    public void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    public String getLastName() {
        return this._lastName;
    }

    public void setLastName(String lastName) {
        this._lastName = lastName;
    }

    public String getEmail() {
        return this._email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getPhoneNumber() {
        return this._phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this._phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return this._address;
    }

    public void setAddress(String address) {
        this._address = address;
    }

    public String getGender() {
        return this._gender;
    }

    public void setGender(String gender) {
        this._gender = gender;
    }

    public String getNationality() {
        return this._nationality;
    }

    public void setNationality(String nationality) {
        this._nationality = nationality;
    }

    public String getUtilityBill() {
        return this._utilityBill;
    }

    public void setUtilityBill(String utilityBill) {
        this._utilityBill = utilityBill;
    }

    public String getCustomerID() {
        return this._customerID;
    }

    public void setCustomerID(String customerID) {
        this._customerID = customerID;
    }

    public String getNameOnCard() {
        return this._nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this._nameOnCard = nameOnCard;
    }

    public String getPicture() {
        return this._picture;
    }

    public void setPicture(String picture) {
        this._picture = picture;
    }
}
