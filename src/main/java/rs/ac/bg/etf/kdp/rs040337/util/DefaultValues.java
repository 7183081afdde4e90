package rs.ac.bg.etf.kdp.rs040337.util;

public interface DefaultValues {
	/*IP adresa localhost racunara*/
	public static final String HOST = "127.0.0.1";
	
	/*Port na kome centralni server osluskuje zahteve korisnickih aplikacija*/
	public static final int CENTRAL_SERVER_USER_PORT = 4001;
	
	/*Port na kome centralni server osluskuje komunikaciju sa workstation serverima*/
	public static final int CENTRAL_SERVER_WS_PORT = 4002;
	
	/*Port na kome radna stanica dobija dodeljen port za komunikaciju sa centralnim serverom*/
	public static final int CONNECT_PORT = 4003;
	
	/*Port na kome radna stanica osluskuje zahteve centralnog servera*/
	public static final int WORKSTATION_PORT = 4004;
	
	/*Maksimalni broj posllova koji se istovremenu moze izvrsavati na radnoj stanici*/
	public static final int MAX_JOB_NUMBER = 3;
	
	/*Max vreme do isteka vremena zauzimanja poslova od strane radne stanice*/
	public static final int TIME = 30;
	
	/*Naziv fajla u koji se upisuje korisnicki posao kao i rezultati tog posla*/
	public static final String COMMAND_FILE_NAME = "Command.txt";
	
	/*Naziv fajla u koji se upisuju nazivi direktorijuma korisnickih poslova*/
	public static final String JOB_ID_LIST_FILE_NAME = "jobIdList.txt";
	
	/*Naziv lokalnog skladista korisnika*/
	public static final String USER_FOLDER = "C:\\temp\\KDP\\user";
	
	/*Naziv lokalnog skladista centralnog servera*/
	public static final String SERVER_FOLDER = "C:\\temp\\KDP\\server";
	
	/*Naziv lokalnog skladista radne stanice*/
	public static final String WORKSTATION_FOLDER = "C:\\temp\\KDP\\workstation";
}
