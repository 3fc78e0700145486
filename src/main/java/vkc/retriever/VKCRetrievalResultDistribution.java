package vkc.retriever;

import java.net.URL;
import java.util.Collection;
import java.util.HashSet;

import vkc.misc.DocumentSimilarity;
import vkc.misc.VKCLogManager;

public class VKCRetrievalResultDistribution implements Runnable {

	// Attribute
	private static boolean debug = false;
	private VKCRetrievalAgentsQueue agentsQueue;
	private Retriever retriever;
	private VKCRetrievalComparisonQueue comparisonQueue;
	private VKCRetrievalResultQueue resultQueue;
	private VKCRetrievalComparisonResult res;
	private VKCRetrievalAgentResult agentResult;
	private boolean running = true;
	private boolean working = true;
	private long millis;
	private Thread thread;
	private int index;
	private int MAXITERATION;
	private DocumentSimilarity docSim;
	private int anz;
	private HashSet visited;
	private double cancel;
	

	/**
	 * ResultDistribution ist ein Thread, welcher die Ergebnisse der Agenten
	 * auswertet und verteilt. Er laeuft mit maximaler Prioritaet.
	 * @param   retriever    Referenz auf das Retriever-objekt
	 * @param   agentsQueue    Referenz auf die Agentenqueue 
	 * @param   comparisonQueue    Referenz auf die Comparisionqueue 
	 * @param   resultQueue    Referenz auf die Resultqueue 
	 * @param   max    Maximale Iterationslaenge
	 * @param   similarity    Instanz eines Documentverlgleichers 
	 * @param   ca    Zahl fuer cut all Berechnung 
	 */
	public VKCRetrievalResultDistribution(Retriever retriever, VKCRetrievalAgentsQueue agentsQueue,
										  VKCRetrievalComparisonQueue comparisonQueue, 
										  VKCRetrievalResultQueue resultQueue,int max,
										  DocumentSimilarity similarity,double ca) {
		this.agentsQueue = agentsQueue;
		this.comparisonQueue = comparisonQueue;
		this.resultQueue = resultQueue;
		this.retriever = retriever;
		docSim=similarity;
		MAXITERATION=max;
		visited = new HashSet();
		millis = System.currentTimeMillis();
		cancel=ca;
		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	public void run() {
		anz=1;
		while (running) {
			try {
				if (resultQueue.size()>0) {
					if (!retriever.isCopyEnabled()) retriever.setCopyEnabled(true);
					if (!retriever.isHtmlEnabled()) retriever.setHtmlEnabled(true);
				} else {
					if (retriever.isCopyEnabled()) retriever.setCopyEnabled(false);
					if (retriever.isHtmlEnabled()) retriever.setHtmlEnabled(false);
				}
				if (agentsQueue.size()>0) {
					//Parameter zum Test
					if(debug)System.err.println("Result Queue Size:" + agentsQueue.size());
					working=true;
					agentResult = agentsQueue.deq();
					if (!isURLVisited(agentResult.getBaseURL())) {
						String baseurl=agentResult.getBaseURL().toString();
						Collection elements=agentResult.getContent();
						setURLVisited(agentResult.getBaseURL());
						// Informationen für die Fortschrittsanzeige speichern
						retriever.setActualURL(baseurl, visited.size());
						double result=docSim.compareText(elements);
						URL[] tmpurl = agentResult.getURLArray();
                        //wenn cutall nicht gesetzt ist, dann wie immer
                        if (cancel==0){
						
						//Aufbereitung des Ergebnisses
						// Setzen der gefundenen Informationen ins htmlDocument
						if ( result>0) {
							anz++;
							res = new VKCRetrievalComparisonResult(agentResult.getBaseURL(), 
                                  result,agentResult.getIteration(),agentResult.getTitle());
							// Setzen der gefundenen Informationen in die Ergebnisqueue
							index=resultQueue.enqAndSort(res);
                            //ToDo: und hier dann nur wenn es werter ist
							if(index!=-1) retriever.getHtmlList().setNewEntry(res);
						}
						// Speichern der gefundenen Adressen in die Comparisionqueue
						for(int x=0;x<tmpurl.length;x++) {
							if(agentResult.getIteration()<=MAXITERATION) {
								res = new VKCRetrievalComparisonResult(
                                      tmpurl[x], result,agentResult.getIteration(), 
                                      agentResult.getTitle());
								index=comparisonQueue.enqAndSort(res);
								res=null;
							}
						} 
						} else {
                            if ((result>=cancel)||(agentResult.getResult()>=cancel)){
                            	anz++;
								res = new VKCRetrievalComparisonResult(agentResult.getBaseURL(), 
		                                  result,agentResult.getIteration(),agentResult.getTitle());
								// Setzen der gefundenen Informationen in die Ergebnisqueue 
								// wenn result!=0
								if (result==0) index=-1;
								else {
									
									index=resultQueue.enqAndSort(res);
								}
                                //ToDo: und hier dann nur wenn es werter ist
								if(index!=-1) { 
									if(result>=cancel)retriever.getHtmlList().setNewEntry(res);
									else {
										result=Math.max(Math.log(agentResult.getResult()),result);
									}
								}
							}
							// Speichern der gefundenen Adressen in die Comparisionqueue
							for(int x=0;x<tmpurl.length;x++) {
								// setzen der iterationstiefe auf 0
									res = new VKCRetrievalComparisonResult(tmpurl[x], 
		                                      result,0, agentResult.getTitle());
									index=comparisonQueue.enqAndSort(res);
									res=null;
							}
						}
					}
					agentResult.destruct();
					agentResult=null;
					String baseurl=null;
					Collection elements=null;
					URL[] tmpurl=null;
					millis=System.currentTimeMillis();
				} else {
					working=false;
					Thread.sleep(100);
				}
			} catch(Exception ex) {
				VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			}
		}		
		visited.clear();
	}

	/**
	 * ueberprueft, ob die Seite bereits besucht wurde.
	 * @param   url  URL der zu untersuchenden Seite
	 * @return  true wenn besucht, ansonsten false
	 */
	private boolean isURLVisited(URL url)
	{	
		if(visited.contains(url.toString().toLowerCase().trim())) {
			return true;
		} else return false;
	}

	/**
	 * Diese Methode markiert die uebergebene URL als besucht.
	 * @param   url  URL der zu untersuchenden Seite, welche gerade bearbeitet wird
	 */
	public synchronized void setURLVisited(URL url) {
		String toAdd = url.toString().toLowerCase().trim();
		visited.add(toAdd);			
	}
	
	public long getMillis() {
		return millis;
	}
	
	public void kill() {
		running = false;
		visited.clear();
		thread = null;
	}
	
	/**
	 * liefert den aktuellen status des objekts.
	 * @return aktueller status
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * liefert den aktuellen status des objekts.
	 * @return aktueller status
	 */
	public boolean isWorking() {
		return working;
	}

}
