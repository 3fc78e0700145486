package vkc.retriever;

/**
 * Timerthread fuer die VKCRetrieval-Klasse
 * @see Thread, VKCRetrievalAgent
 */
public class VKCRetrievalTimerThread extends Thread {
	
	private static boolean debug = false;
	private int timer;
	private int anzahlA,stopped,workingAgents;
	private VKCRetrievalAgent[] agent;
	private VKCRetrievalResultDistribution rd;
	private boolean running=true;
	private Retriever win;
	private VKCRetrievalAgentsQueue agentQueue=null;
	private VKCRetrievalComparisonQueue urlQueue=null;
	private int maxIter;
	

    /**
	 * Konstruktor der VKCRetrievalTimerThread-Klasse
	 * @param   t    Zeit, nach der die Timeout Funktion aktiv wird
	 * @param   a    Agentenarray
	 * @param   r    VKCRetrievalResultDistribution-Instanz  
	 * @param   w    Retriever-Instanz  
	 * @param   _agentQueue    Referenz zum AgentQueue-Objekt  
	 * @param   _urlQueue    Referenz zum ComparisionQueue-Objekt 
	 * @param   _maxIter    maximale zu bearbeitende Iterationen 
	 */
	public VKCRetrievalTimerThread(int t,VKCRetrievalAgent[] a,VKCRetrievalResultDistribution r,
								   Retriever w,
								   VKCRetrievalAgentsQueue _agentQueue,
								   VKCRetrievalComparisonQueue _urlQueue,
								   int _maxIter) 
	{
		timer = t*1000;
		rd = r;
		agent=a;
		workingAgents=0;
		anzahlA=agent.length;
		win=w;
		agentQueue=_agentQueue;
		urlQueue=_urlQueue;
		maxIter=_maxIter;
		start();
	}
	
	public void run() {
		try {
			stopped=0;
			while(running) {
				sleep(10000);
				workingAgents = 0;
				for(int i=0;i<anzahlA;i++) {
					if(agent[i].isWorking()) workingAgents++;
					if (System.currentTimeMillis() - agent[i].getMillis() > timer) {
						// Erkennung eines Fehlers...
						if(agent[i].isWorking()) {
							// und beenden...
							agent[i].kill();
							if(debug) System.out.println("Timeout von Agent Nr. "+i);
							agent[i] = new VKCRetrievalAgent(agentQueue,urlQueue,maxIter,i,true);
							agent[i].start();
						}
						else {
							if(debug) System.out.println("Agent "+i+" running: "+agent[i].isRunning());
							if(agent[i].isRunning()) {
									agent[i].kill(); // OK hier wird jetzt nicht weiterabeitet
									stopped++;
								}
						}
					}
				}
				if(debug) System.out.println("working Agents: "+workingAgents);
				if(stopped==anzahlA || (workingAgents==0 && !rd.isWorking())) {
					win.setStartable();
				}
			}
		} catch(Exception e) {

		}
	}

	public void kill() {
		running=false;
	}

	/**
	 * liefert den aktuellen status des objekts.
	 * @return aktueller status
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Setzt die Anzahl der Agenten.
	 */
	public void setAgentAmount(int i) {
		anzahlA=i;
		if(debug) System.out.println("Anzahl der Agenten: "+i);
	}
}
