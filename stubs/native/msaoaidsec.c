/* Stand-in for the vendor's MSA OAID security library (libmsaoaidsec): OAIDManager only loads it
 * before asking the device's id service, so it holds nothing. */
int msaoaidsec_stand_in;
