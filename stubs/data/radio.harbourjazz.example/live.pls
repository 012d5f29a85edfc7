[playlist]
NumberOfEntries=1
File1=http://stream.harbourjazz.example/live.mp3
Title1=Festival Radio - Live from the Quay Stage
Length1=-1
Version=2
