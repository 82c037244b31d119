/*
 * Lists the values a push can carry in its "type" field. NotificationWillShowInForegroundHandler
 * compares IN_ATTESA_DI_CONFERMA and ORDINE_ANNULLATO to decide which pushes to deduplicate and
 * print.
 */
package valvanex.fortogocompany.utility.other;

public class TypePush {
    public static final String CHECK_UPDATE_APP = "CheckUpdateAPP";
    public static final String IN_ATTESA_DI_CONFERMA = "InAttesaDiConferma";
    public static final String ORDINE_REMINDER = "OrdineReminder";
    public static final String PRENOTAZIONE_TAVOLO = "PrenotazioneTavolo";
    public static final String ORDINE_ACCETTATO = "OrdineAccettato";
    public static final String ORDINE_ANNULLATO = "OrdineAnnullato";
    public static final String ORDINE_CONSEGNATO = "OrdineConsegnato";
    public static final String PRENOTAZIONE_TAVOLO_ANNULLATA = "PrenotazioneTavoloAnnullata";
}
