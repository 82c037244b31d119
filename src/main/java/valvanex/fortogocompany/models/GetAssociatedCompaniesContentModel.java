/*
 * Holds one company entry, Id_company, Name, Logo and Indirizzo, all set together by the
 * constructor; each field can be read and replaced through its getter and setter. The fields carry
 * no annotations, so a reflective JSON mapper would bind them by exactly these capitalized names.
 */
package valvanex.fortogocompany.models;

public class GetAssociatedCompaniesContentModel {
  String Id_company;
  String Name;
  String Logo;
  String Indirizzo;


  public GetAssociatedCompaniesContentModel(String id_company, String name, String logo, String indirizzo) {
    Id_company = id_company;
    Name = name;
    Logo = logo;
    Indirizzo = indirizzo;
  }

  public String getId_company() {
    return Id_company;
  }

  public void setId_company(String id_company) {
    Id_company = id_company;
  }

  public String getName() {
    return Name;
  }

  public void setName(String name) {
    Name = name;
  }

  public String getLogo() {
    return Logo;
  }

  public void setLogo(String logo) {
    Logo = logo;
  }

  public String getIndirizzo() {
    return Indirizzo;
  }

  public void setIndirizzo(String indirizzo) {
    Indirizzo = indirizzo;
  }
}
